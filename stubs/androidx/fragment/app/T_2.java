// Stand-in for a library internal (a special-effects operation, under its obfuscated name): only the members this project's code uses.
package androidx.fragment.app;

public class T_2 {
}
