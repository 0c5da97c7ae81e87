// Stand-in for a library internal (a Material date-picker class under its obfuscated name): only the members this project's code uses.
package com.google.android.material.datepicker;

public class m_2 {
    /** The action its click listener runs; the stand-in holds no picker state to act on. */
    public void P() {
    }
}
