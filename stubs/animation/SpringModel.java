// Stand-in for a library internal (a damped spring): only the members this project's code uses.
package animation;

public class SpringModel {
    public double finalPosition;
    public double velocityThreshold = 0.1;
    public double valueThreshold = 0.01;

    /** One step of a critically damped spring (stiffness 1500) over deltaTime milliseconds. */
    public MotionState update(float value, float velocity, long deltaTime) {
        double w = Math.sqrt(1500.0), t = deltaTime / 1000.0, x = value - finalPosition;
        double b = velocity + w * x, e = Math.exp(-w * t);
        MotionState state = new MotionState();
        state.value = (float) (finalPosition + (x + b * t) * e);
        state.velocity = (float) ((b - w * (x + b * t)) * e);
        return state;
    }
}
