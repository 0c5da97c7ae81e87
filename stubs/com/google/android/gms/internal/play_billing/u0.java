// Stand-in for a library internal (the default emoji config lookup under an obfuscated name; billing 8.0.0 has no class u0): only the members this project's code uses.
package com.google.android.gms.internal.play_billing;

import android.content.Context;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.g;
import androidx.emoji2.text.p_2;

public class u0 {
    /** The font-request emoji config, or null when no font provider is installed. */
    public static g h(Context context) {
        return DefaultEmojiCompatConfig.create(context) == null ? null : new g(new p_2(context));
    }
}
