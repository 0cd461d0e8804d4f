package mobi.renrodor.locker.util;

import com.mikepenz.crossfader.Crossfader;
import com.mikepenz.materialdrawer.interfaces.ICrossfader;

/**
 * Lets the MiniDrawer open and close the full drawer through the Crossfader.
 */
public class CrossfadeWrapper implements ICrossfader {

    private final Crossfader mCrossfader;

    public CrossfadeWrapper(Crossfader crossfader) {
        mCrossfader = crossfader;
    }

    @Override
    public void crossfade() {
        mCrossfader.crossFade();
    }

    @Override
    public boolean isCrossfaded() {
        return mCrossfader.isCrossFaded();
    }
}
