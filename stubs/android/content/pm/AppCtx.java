// Stand-in for the bundled ad SDK's application context: a plain ContextWrapper around the context
// it is given.
package android.content.pm;

import android.content.Context;
import android.content.ContextWrapper;

public class AppCtx extends ContextWrapper {
    private AppCtx(Context base) {
        super(base);
    }

    public static AppCtx newInstance(Context base, String packageName) {
        return new AppCtx(base);
    }
}
