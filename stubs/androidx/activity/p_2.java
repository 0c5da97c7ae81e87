// Stand-in for a library internal (androidx.activity's fully-drawn reporter, under its obfuscated name): only the members this project's code uses.
package androidx.activity;

public class p_2 {
    public Runnable reportFullyDrawn;
    public boolean reported;

    /** Reports fully drawn once. */
    public static void a(p_2 reporter) {
        if (!reporter.reported && reporter.reportFullyDrawn != null) {
            reporter.reported = true;
            reporter.reportFullyDrawn.run();
        }
    }
}
