/*
 * Mutable holder of image-loading settings wrapped around a BitmapFactory.Options object and a job
 * config, with a copy constructor for making variants.
 */
package unnamed;

import android.graphics.BitmapFactory;

public final class ImageLoadOptions {

    public int mode = 0;
    public boolean primaryFlag = false;
    public boolean secondaryFlag = false;
    public boolean extraFlag = false;

    public int level = 2;

    public BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
    public JobConfig jobConfig = new JobConfig(0);

    public ImageLoadOptions() {
        // Default decoding options are marked purgeable and input-shareable before first use.
        BitmapFactory.Options decode = decodingOptions;
        decode.inPurgeable = true;
        decode.inInputShareable = true;
    }

    /**
     * The copy shares the source's decodingOptions and jobConfig objects instead of cloning them,
     * so a change made through either instance shows in both.
     */
    public ImageLoadOptions(ImageLoadOptions options) {
        mode = options.mode;
        primaryFlag = options.primaryFlag;
        secondaryFlag = options.secondaryFlag;
        extraFlag = options.extraFlag;
        level = options.level;
        decodingOptions = options.decodingOptions;
        jobConfig = options.jobConfig;
    }
}
