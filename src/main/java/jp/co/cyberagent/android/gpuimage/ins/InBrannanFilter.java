/*
 * Runs a chain of five texture look-ups on the GPU. At each stage, a channel's current value is
 * the x coordinate into a map texture, and the sampled value feeds the next stage. Apart from the
 * textures, the only setting is mixturePercent, which is cached in mMix so it survives a rebuilt
 * GL program. onInit finds the uniform, onInitialized pushes the cached value, and setMix updates
 * both the cache and the uniform.
 */
package jp.co.cyberagent.android.gpuimage.ins;

import android.opengl.GLES20;

/**
 * High-contrast metallic look: process curves (inputImageTexture2), blowout toward the edges (3),
 * contrast curves (4), luma mapping (5) and screen curves (6).
 */
public class InBrannanFilter extends InSixInputFilter {
	/**
	 * The filtered colour is mixed with the original by mixturePercent (0 = the original).
	 */
	public static final String BRANNAN_FRAGMENT_SHADER = "precision mediump float;\n"
			+ "varying vec2 textureCoordinate;\n"
			+ "varying vec2 textureCoordinate2;\n"
			+ "varying vec2 textureCoordinate3;\n"
			+ "varying vec2 textureCoordinate4;\n"
			+ "varying vec2 textureCoordinate5;\n"
			+ "varying vec2 textureCoordinate6;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform sampler2D inputImageTexture2;\n"
			+ "uniform sampler2D inputImageTexture3;\n"
			+ "uniform sampler2D inputImageTexture4;\n"
			+ "uniform sampler2D inputImageTexture5;\n"
			+ "uniform sampler2D inputImageTexture6;\n"
			+ "uniform float mixturePercent;\n"
			+ "\n"
			+ "void main()\n"
			+ "{\n"
			+ "    vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "    vec3 c = texel.rgb;\n"
			+ "    // Process curves.\n"
			+ "    c = vec3(texture2D(inputImageTexture2, vec2(c.r, 0.5)).r, texture2D(inputImageTexture2, vec2(c.g, 0.5)).g, texture2D(inputImageTexture2, vec2(c.b, 0.5)).b);\n"
			+ "    // Blowout: the row of the map is the distance from the centre (0 to 1 at a corner).\n"
			+ "    float d = distance(textureCoordinate, vec2(0.5, 0.5)) * 1.414;\n"
			+ "    c = vec3(texture2D(inputImageTexture3, vec2(c.r, d)).r, texture2D(inputImageTexture3, vec2(c.g, d)).g, texture2D(inputImageTexture3, vec2(c.b, d)).b);\n"
			+ "    // Contrast curves.\n"
			+ "    c = vec3(texture2D(inputImageTexture4, vec2(c.r, 0.5)).r, texture2D(inputImageTexture4, vec2(c.g, 0.5)).g, texture2D(inputImageTexture4, vec2(c.b, 0.5)).b);\n"
			+ "    // Luma mapping: the row is the luminance.\n"
			+ "    float luminance = dot(c, vec3(0.299, 0.587, 0.114));\n"
			+ "    c = vec3(texture2D(inputImageTexture5, vec2(c.r, luminance)).r, texture2D(inputImageTexture5, vec2(c.g, luminance)).g, texture2D(inputImageTexture5, vec2(c.b, luminance)).b);\n"
			+ "    // Screen curves.\n"
			+ "    c = vec3(texture2D(inputImageTexture6, vec2(c.r, 0.5)).r, texture2D(inputImageTexture6, vec2(c.g, 0.5)).g, texture2D(inputImageTexture6, vec2(c.b, 0.5)).b);\n"
			+ "    gl_FragColor = vec4(mix(texel.rgb, c, mixturePercent), texel.a);\n"
			+ "}\n";

	/**
	 * Handle of mixturePercent in the current program; it is looked up again on every onInit,
	 * because a rebuilt program can place the uniform elsewhere.
	 */
	private int mMixLocation;
	/**
	 * Defaults to 1, so the full filter shows until setMix is called. Example: a mix of 0.25 with
	 * an original channel of 0.8 and a filtered channel of 0.4 gives 0.8 × 0.75 + 0.4 × 0.25 =
	 * 0.7.
	 */
	private float mMix = 1.0f;

	public InBrannanFilter() {
		super(BRANNAN_FRAGMENT_SHADER);
	}

	@Override
	public void onInit() {
		// The parent must run first, because it compiles and links the program that getProgram
		// returns here.
		super.onInit();
		mMixLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		// The uniform location is known only after onInit, so the stored mix is applied here.
		setMix(mMix);
	}

	/**
	 * 0 shows the original image, 1 the full filter.
	 */
	public void setMix(final float mix) {
		this.mMix = mix;
		// The value is stored before the upload, so that onInitialized can apply it again after a
		// re-init.
		setFloat(mMixLocation, mMix);
	}
}
