// Stand-in for AndroidX AppCompat's ContextThemeWrapper (AppCompat is not on the class path). Glide's
// DrawableDecoderCompat names it; the JVM, unlike Android, rejects that whole Glide class when the
// name is missing, so every Glide placeholder (the IM avatars) failed. With it, Glide finds no
// AppCompatResources and falls back to its ResourcesCompat path, as on a device without AppCompat.
package androidx.appcompat.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

public class ContextThemeWrapper extends ContextWrapper {

    private final Resources.Theme mTheme;

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base);
        mTheme = theme;
    }

    @Override
    public Resources.Theme getTheme() {
        return mTheme;
    }
}
