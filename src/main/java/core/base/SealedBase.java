package core.base;

import config.ConfigHolder;

import callback.MediaCallback;
import callback.BaseCallbackHandler;

public abstract class SealedBase extends BaseCallbackHandler implements MediaCallback {


    /**
     * Private, so code outside this class can construct it only through the public constructor.
     */
    private SealedBase() {


    }

    // Only delegates to the private constructor; the argument is not used.
    public SealedBase(ConfigHolder holder) {

        this();


    }
}
