/*
 * Adds a sixth input image to the five-input filter it extends. Its vertex shader passes six
 * coordinate sets through, and its texture is bound to unit 7 and the inputImageTexture6 uniform.
 * setRotation builds the sixth coordinate buffer and onInit looks up the sixth attribute and
 * uniform. setBitmap stores five bitmaps and queues their upload to texture units 3 to 7.
 * onDrawArraysPre then binds the sixth texture and its coordinates before every draw, and
 * onDestroy deletes that texture.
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

public class InSixInputFilter extends InFiveInputFilter {

    /**
     * Leaves each vertex position unchanged and copies the xy of all six coordinate attributes
     * into matching varyings.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "attribute vec4 inputTextureCoordinate3;\n" +
            "attribute vec4 inputTextureCoordinate4;\n" +
            "attribute vec4 inputTextureCoordinate5;\n" +
            "attribute vec4 inputTextureCoordinate6;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 textureCoordinate3;\n" +
            "varying vec2 textureCoordinate4;\n" +
            "varying vec2 textureCoordinate5;\n" +
            "varying vec2 textureCoordinate6;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "    textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
            "    textureCoordinate4 = inputTextureCoordinate4.xy;\n" +
            "    textureCoordinate5 = inputTextureCoordinate5.xy;\n" +
            "    textureCoordinate6 = inputTextureCoordinate6.xy;\n" +
            "}";

    public int filterSixTextureCoordinateAttribute;
    public int filterInputTextureUniform6;
    /**
     * Starts at -1 and is reset to -1 on destroy; setBitmap uploads bitmap5 only while this equals
     * OpenGlUtils.NO_TEXTURE.
     */
    public int filterSourceTexture6 = -1;
    /**
     * Eight floats, four corners of s and t, rebuilt on each setRotation call and read on every
     * draw.
     */
    private ByteBuffer mTexture6CoordinatesBuffer;

    /**
     * Kept so that onInit can queue the uploads again after the program is rebuilt.
     */
    private Bitmap mBitmap1;
    private Bitmap mBitmap2;
    private Bitmap mBitmap3;
    private Bitmap mBitmap4;
    private Bitmap mBitmap5;


    public InSixInputFilter(final String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }


    /**
     * Calling setRotation here fills mTexture6CoordinatesBuffer, which onDrawArraysPre reads on
     * every draw.
     */
    public InSixInputFilter(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the id lets a later setBitmap upload the fifth bitmap again.
        GLES20.glDeleteTextures(1, new int[]{filterSourceTexture6}, 0);
        filterSourceTexture6 = -1;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glEnableVertexAttribArray(filterSixTextureCoordinateAttribute);
        // Unit 7 is the unit setBitmap loads bitmap5 on, and the sampler uniform is set to the
        // same number.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture6);
        GLES20.glUniform1i(filterInputTextureUniform6, 7);
        // glVertexAttribPointer reads from the buffer's current position, so it is rewound first.
        mTexture6CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSixTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false,
                0, mTexture6CoordinatesBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        filterSixTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate6");
        filterInputTextureUniform6 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture6");
        GLES20.glEnableVertexAttribArray(filterSixTextureCoordinateAttribute);
        // Re-queues the uploads only when all five bitmaps were stored by an earlier setBitmap.
        if (mBitmap1 != null && mBitmap2 != null && mBitmap3 != null && mBitmap4 != null && mBitmap5 != null) {
            setBitmap(mBitmap1, mBitmap2, mBitmap3, mBitmap4, mBitmap5);
        }
    }

    public void setBitmap(final Bitmap bitmap1, final Bitmap bitmap2, final Bitmap bitmap3, final Bitmap bitmap4, final Bitmap bitmap5) {
        this.mBitmap1 = bitmap1;
        this.mBitmap2 = bitmap2;
        this.mBitmap3 = bitmap3;
        this.mBitmap4 = bitmap4;
        this.mBitmap5 = bitmap5;

        // The uploads are queued with runOnDraw so that they run on the GL thread before the next
        // draw; a texture whose id is already set is kept, even though the stored bitmap fields
        // change.
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                // bitmap1 to bitmap5 go to units 3 to 7 in turn; glActiveTexture first selects the
                // unit the new texture is bound on.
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
                    filterSourceTexture4 = OpenGlUtils.loadTexture(bitmap3, OpenGlUtils.NO_TEXTURE, false);
                }
                if (filterSourceTexture5 == OpenGlUtils.NO_TEXTURE) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
                    filterSourceTexture5 = OpenGlUtils.loadTexture(bitmap4, OpenGlUtils.NO_TEXTURE, false);
                }
                if (filterSourceTexture6 == OpenGlUtils.NO_TEXTURE) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
                    filterSourceTexture6 = OpenGlUtils.loadTexture(bitmap5, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    @Override
    public void setRotation(final Rotation rotation,
                            final boolean flipHorizontal, final boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
        // Returns four corners as s,t pairs, eight floats that fill the 32-byte buffer below.
        float[] textureCords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 8 texture coordinates of 4 bytes each
        ByteBuffer mTextureCoordinatesBuffer = ByteBuffer
                .allocateDirect(32)
                .order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = mTextureCoordinatesBuffer.asFloatBuffer();
        floatBuffer.put(textureCords);
        // Flip sets the float view's limit to the eight floats written and its position to 0; the
        // byte buffer's own position stays at 0.
        floatBuffer.flip();
        // Swapping in the new buffer makes the next draw use the new orientation for the sixth
        // input.
        mTexture6CoordinatesBuffer = mTextureCoordinatesBuffer;
    }

}
