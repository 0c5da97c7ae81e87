// Stand-in for a library internal (a spring's value and velocity after a step): only the members this project's code uses.
package animation;

public class MotionState {
    public float value;
    public float velocity;
}
