/*
 * Extends a three-input GPUImage filter so a fragment shader can sample a fourth texture,
 * inputImageTexture4, through its own coordinate attribute, inputTextureCoordinate4. setBitmap
 * stores three bitmaps and queues their upload on the draw thread. onInit looks up the attribute
 * and sampler locations, and queues the upload again once all three bitmaps are known. Before each
 * draw, onDrawArraysPre binds the fourth texture to unit 5 and feeds it the coordinate buffer that
 * setRotation rebuilds for the current rotation and flips. onDestroy deletes the texture and
 * clears its handle, so the next init uploads it again.
 */
package jp.co.cyberagent.android.gpuimage.ins;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Adds a fourth input texture and its coordinates. The three bitmaps go to texture units 3 to 5 in
 * order.
 */
public class InFourInputFilter extends InThreeInputFilter {

    /**
     * Passes each of the four coordinate attributes through unchanged, so the fragment shader
     * decides how each one is used.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "attribute vec4 inputTextureCoordinate3;\n" +
            "attribute vec4 inputTextureCoordinate4;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 textureCoordinate3;\n" +
            "varying vec2 textureCoordinate4;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "    textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
            "    textureCoordinate4 = inputTextureCoordinate4.xy;\n" +
            "}";

    /**
     * These locations are valid only after onInit has run against the linked program.
     */
    public int filterFourTextureCoordinateAttribute;
    public int filterInputTextureUniform4;
    /**
     * This is -1 while no texture has been uploaded. The upload on the draw thread checks this
     * handle, and onDestroy sets it back to -1.
     */
    public int filterSourceTexture4 = -1;
    private ByteBuffer mTexture4CoordinatesBuffer;

    /**
     * The bitmaps are kept so onInit can upload them again. They are separate from
     * InThreeInputFilter's private bitmap fields, which only its own two-argument setBitmap fills.
     */
    private Bitmap mBitmap1;
    private Bitmap mBitmap2;
    private Bitmap mBitmap3;

    public InFourInputFilter(final String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public InFourInputFilter(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);
        // The super constructor ran setRotation before this class's fields were set up, so the
        // coordinate buffer is built again here.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forget the deleted handle so the bitmap is uploaded again after a re-init.
        GLES20.glDeleteTextures(1, new int[]{filterSourceTexture4}, 0);
        filterSourceTexture4 = -1;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glEnableVertexAttribArray(filterFourTextureCoordinateAttribute);
        // Unit 5 follows units 3 and 4, which the parent classes use. The sampler uniform takes
        // the unit index, not the texture handle.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture4);
        GLES20.glUniform1i(filterInputTextureUniform4, 5);
        // Rewinds the buffer so GL reads the coordinates from the first float on every draw.
        mTexture4CoordinatesBuffer.position(0);
        // Two floats per vertex with stride 0, so the eight floats are read as four (s, t) pairs,
        // one per corner of the quad.
        GLES20.glVertexAttribPointer(filterFourTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false,
                0, mTexture4CoordinatesBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        filterFourTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate4");
        filterInputTextureUniform4 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture4");
        GLES20.glEnableVertexAttribArray(filterFourTextureCoordinateAttribute);
        // Uploads bitmaps that were given before the program existed, or again after a re-init.
        if (mBitmap1 != null && mBitmap2 != null && mBitmap3 != null) {
            // Runs this class's three-argument setBitmap. Any unit whose handle is already set is
            // left as it is.
            setBitmap(mBitmap1, mBitmap2, mBitmap3);
        }
    }

    public void setBitmap(final Bitmap bitmap1, final Bitmap bitmap2, final Bitmap bitmap3) {
        this.mBitmap1 = bitmap1;
        this.mBitmap2 = bitmap2;
        this.mBitmap3 = bitmap3;

        // Texture uploads need the GL context, so they are queued to run on the draw thread.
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
                if (filterSourceTexture4 == OpenGlUtils.NO_TEXTURE) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
                    // bitmap3 goes to unit 5, the unit that onDrawArraysPre binds and points
                    // inputImageTexture4 at.
                    filterSourceTexture4 = OpenGlUtils.loadTexture(bitmap3, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    @Override
    public void setRotation(final Rotation rotation,
                            final boolean flipHorizontal, final boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
        // The coordinates come from the same rotation and flip arguments passed to the parent
        // classes, so the fourth texture's coordinates change along with theirs.
        float[] textureCords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 8 texture coordinates of 4 bytes each
        ByteBuffer mTextureCoordinatesBuffer = ByteBuffer
                .allocateDirect(32)
                .order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = mTextureCoordinatesBuffer.asFloatBuffer();
        floatBuffer.put(textureCords);
        // flip sets the float view's limit to 8, while the byte buffer handed to GL keeps position
        // 0.
        floatBuffer.flip();
        mTexture4CoordinatesBuffer = mTextureCoordinatesBuffer;
    }

}
