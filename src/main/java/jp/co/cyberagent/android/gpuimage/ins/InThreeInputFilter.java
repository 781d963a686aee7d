/*
 * Feeds a third image and its own texture coordinates into a two-input filter. setBitmap keeps
 * both bitmaps and queues an upload that runs on the draw thread, putting the first on unit 3 as
 * the second input and the second on unit 4 as the third; onInit looks up the third attribute and
 * sampler and queues the upload again when both bitmaps are known. Every draw then binds unit 4
 * and points the third coordinate attribute at a buffer that setRotation rebuilds, and onDestroy
 * deletes the third texture and clears its handle so a later init uploads it anew.
 */
package jp.co.cyberagent.android.gpuimage.ins;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Adds a third input texture and its coordinates. The two bitmaps go to texture units 3 to 4 in
 * order.
 */
public class InThreeInputFilter extends GPUImageTwoInputFilter {

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "attribute vec4 inputTextureCoordinate3;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 textureCoordinate3;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "    textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
            "}";

    public int filterThreeTextureCoordinateAttribute;
    public int filterInputTextureUniform3;
    /**
     * -1 marks the third texture as not uploaded, so the first queued setBitmap loads it.
     */
    public int filterSourceTexture3 = -1;
    /**
     * Four corner (s, t) pairs as floats in native byte order, in a direct buffer so GL can read
     * it as a client-side vertex array.
     */
    private ByteBuffer mTexture3CoordinatesBuffer;

    private Bitmap mBitmap1;
    private Bitmap mBitmap2;

    /**
     * The default vertex shader copies all three coordinate attributes to varyings unchanged.
     */
    public InThreeInputFilter(final String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public InThreeInputFilter(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);
        // The super constructor ran setRotation before this class's fields were set up, so the
        // coordinate buffer is built again here.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forget the deleted handle so the bitmap is uploaded again after a re-init.
        GLES20.glDeleteTextures(1, new int[]{filterSourceTexture3}, 0);
        filterSourceTexture3 = -1;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glEnableVertexAttribArray(filterThreeTextureCoordinateAttribute);
        // Unit 4 is where setBitmap put the second bitmap; the sampler value 4 makes
        // inputImageTexture3 read it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture3);
        GLES20.glUniform1i(filterInputTextureUniform3, 4);
        // glVertexAttribPointer reads from the buffer's current position, so it is rewound before
        // each draw.
        mTexture3CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterThreeTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false,
                0, mTexture3CoordinatesBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        filterThreeTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate3");
        filterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        GLES20.glEnableVertexAttribArray(filterThreeTextureCoordinateAttribute);
        // Uploads bitmaps that were given before the program existed, or again after a re-init.
        if (mBitmap1 != null && mBitmap2 != null) {
            setBitmap(mBitmap1, mBitmap2);
        }
    }

    public void setBitmap(final Bitmap bitmap1, final Bitmap bitmap2) {
        this.mBitmap1 = bitmap1;
        this.mBitmap2 = bitmap2;

        // Each load is skipped once its handle is set, so a second call with other bitmaps leaves
        // the uploaded textures in place.
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                // Each texture is loaded only while its handle is unset.
                if (mFilterSourceTexture2 == OpenGlUtils.NO_TEXTURE) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    mFilterSourceTexture2 = OpenGlUtils.loadTexture(bitmap1, OpenGlUtils.NO_TEXTURE, false);
                }
                if (filterSourceTexture3 == OpenGlUtils.NO_TEXTURE) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                    filterSourceTexture3 = OpenGlUtils.loadTexture(bitmap2, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    @Override
    public void setRotation(final Rotation rotation,
                            final boolean flipHorizontal, final boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
        // getRotation gives 8 floats, one (s, t) pair per corner; flip sets the float view's limit
        // to 8 and its position to 0, while the byte buffer stays at position 0 for
        // onDrawArraysPre.
        float[] textureCords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 8 texture coordinates of 4 bytes each
        ByteBuffer mTextureCoordinatesBuffer = ByteBuffer
                .allocateDirect(32)
                .order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = mTextureCoordinatesBuffer.asFloatBuffer();
        floatBuffer.put(textureCords);
        floatBuffer.flip();
        mTexture3CoordinatesBuffer = mTextureCoordinatesBuffer;
    }

}
