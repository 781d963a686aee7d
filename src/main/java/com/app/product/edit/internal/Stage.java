/*
 * A GPUImageView that loads an image by path, scales it to fit, shows it through a GPU filter and
 * can write the filtered result to a file. build stores the settings in mStateData and starts the
 * load; once the bitmap arrives, the view is sized to it and the stored filter and strength are
 * applied. setFilter and adjustFilter change the filter later and record the choice in mStateData.
 * mBoundary links sizing and saving: onMeasure sizes the view from it, and saveSync captures at
 * that measured size.
 */
package com.app.product.edit.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.app.product.edit.util.GPUImageFilterUtil;
import com.app.product.edit.util.ImageFileOperationHelper;
import com.app.product.edit.util.ImageRequestUtils;
import com.app.product.edit.util.TransformerBitmapUtil;
import com.common.image.ImageCallback;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Stage for image editing.
 * 
 */
public class Stage extends GPUImageView {

    public static final int FILTER_ADJUST_INITIAL_VALUE = 70;
    public static final int FILTER_ADJUST_MAX_VALUE = 100;

    private Rect mBoundary;
    private Bitmap mBitmap;
    private GPUImageFilterUtil.FilterAdjuster mAdjuster;
    private StageData mStateData;

    public Stage(Context context) {
        this(context, null);
    }

    public Stage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    /**
     * The boundary begins empty, so until a bitmap arrives, onMeasure gives the view a 0x0 size.
     */
    private void init() {
        this.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        this.mBoundary = new Rect();
        this.mStateData = new StageData();
    }

    /**
     * For ID -1 no filter is built: the strength of any existing adjuster is set to 0, and if none
     * exists nothing changes. Any other ID replaces the current filter and adjuster with fresh
     * ones; for example, ID 3 with strength 70 gives a new type-3 filter whose adjuster is set to
     * 70.
     */
    private void buildFilter(int filterID, int adjust) {
        if (filterID == -1) {
            adjustFilter(0);
            return;
        }

        GPUImageFilter filter = GPUImageFilterUtil.createFilterForType(getContext(), filterID);
        this.mAdjuster = new GPUImageFilterUtil.FilterAdjuster();
        this.mAdjuster.setFilter(filter);
        setFilter(filter);

        adjustFilter(adjust);
        this.mAdjuster.canAdjust();
    }

    /**
     * Copies the path, filter ID and strength; the other StageData fields keep their defaults.
     */
    public void build(EditedImageData editResultBean) {
        StageData data = new StageData();
        data.original = editResultBean.imagePathOriginal;
        data.filterID = editResultBean.filterID;
        data.adjust = editResultBean.adjust;
        build(data);
    }

    public void build(StageData data) {
        // A null argument falls back to defaults: an empty path, filter ID 0 and strength 70.
        if (data == null) {
            data = new StageData();
        }

        this.mStateData = data;

        String imagePath = data.original;
        // The bitmap arrives through the callback, at once when cached. The filter is applied only then, in
        // effectAfterBitmapFetched.
        ImageRequestUtils.loadImage(imagePath, new ImageCallback() {
			
			@Override
			public void onProcessInMainThread(String path, long current, long total) {
			}
			
			@Override
			public void onLoadedInMainThread(String path, Bitmap bitmap) {
                effectAfterBitmapFetched(bitmap);
			}
			@Override
			public boolean needProcess() {
				return false;
			}
		});
    }

    private void effectAfterBitmapFetched(Bitmap b) {
        int width = b.getWidth();
        int height = b.getHeight();
        // The boundary starts at the bitmap's pixel size; resize4Stage shrinks both to fit the
        // screen, and onMeasure sizes the view to exactly the boundary.
        this.mBoundary = new Rect(0, 0, width, height);

        this.mBitmap = TransformerBitmapUtil.resize4Stage(b, mBoundary);

        // requestLayout makes onMeasure run again with the new boundary.
        requestLayout();

        this.setImage(this.mBitmap);

        // Rebuilding from mStateData here reapplies the latest filter ID and strength, including
        // any chosen through setFilter while the image was still loading.
        buildFilter(mStateData.filterID, mStateData.adjust);
    }

    /**
     * Records the ID and rebuilds at the initial strength of 70, so a previous strength is not
     * carried over to the new filter.
     */
    public void setFilter(final int filterID) {
        this.mStateData.filterID = filterID;
        this.buildFilter(filterID, FILTER_ADJUST_INITIAL_VALUE);
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        super.setFilter(filter);
    }

    @Override
    public void setImage(Bitmap bitmap) {
        super.setImage(bitmap);
    }

    public void adjustFilter(int percent) {
        // Values outside 0..100 throw. Without an adjuster the call is ignored and
        // mStateData.adjust is left unchanged, so a strength set before the first filter exists is
        // not kept.
        if (percent < 0 || percent > FILTER_ADJUST_MAX_VALUE) {
            throw new IllegalArgumentException("Percent must range from 0 to "
                    + FILTER_ADJUST_MAX_VALUE + "!");
        }
        if (this.mAdjuster != null) {
            this.mStateData.adjust = percent;
            this.mAdjuster.adjust(percent);
            requestRender();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Both dimensions are forced to exactly the boundary size, whatever the parent's
            // constraints are.
            super.onMeasure(MeasureSpec.makeMeasureSpec(this.mBoundary.width(),
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    this.mBoundary.height(), MeasureSpec.EXACTLY));
    }

    /**
     * Save image and return the path of saved image synchronously. Notice:
     * Image saving takes time, use this method with causes!
     * 
     * @return path of saved image, or null when writing it failed.
     * @throws InterruptedException
     */
    public String saveSync() throws InterruptedException {
        // The output uses the measured size, which after loading equals the bitmap's size. Before
        // the image is loaded and laid out it is 0x0, which cannot be captured: the original path
        // is handed on instead.
        if (this.getMeasuredWidth() == 0) {
            return this.mStateData.original;
        }
        // capture renders the current filtered frame at the given size and waits for it, which is
        // why this method can throw InterruptedException and why PicEditActivity calls it off the
        // UI thread.
        Bitmap bitmap = this.capture(this.getMeasuredWidth(), this.getMeasuredHeight());
        return ImageFileOperationHelper.save(bitmap);
    }

    private interface OnSaveListener {
        void onStageSaved(Bitmap bitmap);
    }

    /**
     * Draws the stage through View.draw into a new ARGB_8888 bitmap of the measured size and hands
     * it to the listener, if one is set.
     */
    private static class SaveStageRunnable implements Runnable {
        OnSaveListener listener;
        Stage stage;

        public SaveStageRunnable(Stage stage, OnSaveListener listener) {
            this.listener = listener;
            this.stage = stage;
        }

        @Override
        public void run() {
            Bitmap bitmap = Bitmap.createBitmap(stage.getMeasuredWidth(),
                    stage.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            stage.draw(canvas);
            if (listener != null)
                listener.onStageSaved(bitmap);
        }

    }


    public interface OnStageClickListener {
        void onStageClick(Stage stage, float x, float y);
    }

    /**
     * Parcelable form of the stage's state. Unlike EditedImageData, filterID defaults to 0, not
     * -1. writeToParcel and the Parcel constructor must keep the same order: three ints, then
     * three strings.
     */
    public static class StageData implements Parcelable {
        public int filterID;
        public int adjust = FILTER_ADJUST_INITIAL_VALUE;
        public int editIndex;
        public String original = "";
        public String mixedWithoutTags = "";
        public String mixedWhole = "";

        public StageData() {

        }

        private StageData(Parcel parcel) {
            this.filterID = parcel.readInt();
            this.adjust = parcel.readInt();
            this.editIndex = parcel.readInt();
            this.original = parcel.readString();
            this.mixedWithoutTags = parcel.readString();
            this.mixedWhole = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.filterID);
            dest.writeInt(this.adjust);
            dest.writeInt(this.editIndex);
            dest.writeString(this.original);
            dest.writeString(this.mixedWithoutTags);
            dest.writeString(this.mixedWhole);
        }

        public static final Parcelable.Creator<StageData> CREATOR = new Parcelable.Creator<StageData>() {
            @Override
            public StageData createFromParcel(Parcel source) {
                return new StageData(source);
            }

            @Override
            public StageData[] newArray(int size) {
                return new StageData[size];
            }
        };
    }
}
