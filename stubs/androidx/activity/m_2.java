// Stand-in for a library internal (an androidx.activity class holding a one-shot runnable, under its obfuscated name): only the members this project's code uses.
package androidx.activity;

public class m_2 {
    public Runnable h;
}
