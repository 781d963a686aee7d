package jp.co.cyberagent.android.gpuimage.ins;

import android.opengl.GLES20;

/**
 * Burnt, aged look: the metal texture (inputImageTexture2) soft-lit through the soft light map
 * (3), curves (4), a warm overlay toward the edges (5) and a colour shift (6).
 */
public class InToasterFilter extends InSixInputFilter {
	/**
	 * The filtered colour is mixed with the original by mixturePercent (0 = the original).
	 */
	public static final String TOASTER_FRAGMENT_SHADER = "precision mediump float;\n"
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
			+ "    // Soft light of the metal texture: the map gives the result for (colour, metal).\n"
			+ "    vec3 v = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n"
			+ "    c = vec3(texture2D(inputImageTexture3, vec2(c.r, v.r)).r, texture2D(inputImageTexture3, vec2(c.g, v.g)).g, texture2D(inputImageTexture3, vec2(c.b, v.b)).b);\n"
			+ "    // Curves.\n"
			+ "    c = vec3(texture2D(inputImageTexture4, vec2(c.r, 0.5)).r, texture2D(inputImageTexture4, vec2(c.g, 0.5)).g, texture2D(inputImageTexture4, vec2(c.b, 0.5)).b);\n"
			+ "    // Warm overlay: the row of the map is the distance from the centre.\n"
			+ "    float d = distance(textureCoordinate, vec2(0.5, 0.5)) * 1.414;\n"
			+ "    c = vec3(texture2D(inputImageTexture5, vec2(c.r, d)).r, texture2D(inputImageTexture5, vec2(c.g, d)).g, texture2D(inputImageTexture5, vec2(c.b, d)).b);\n"
			+ "    // Colour shift.\n"
			+ "    c = vec3(texture2D(inputImageTexture6, vec2(c.r, 0.5)).r, texture2D(inputImageTexture6, vec2(c.g, 0.5)).g, texture2D(inputImageTexture6, vec2(c.b, 0.5)).b);\n"
			+ "    gl_FragColor = vec4(mix(texel.rgb, c, mixturePercent), texel.a);\n"
			+ "}\n";

	private int mMixLocation;
	private float mMix = 1.0f;

	public InToasterFilter() {
		super(TOASTER_FRAGMENT_SHADER);
	}

	@Override
	public void onInit() {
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
		setFloat(mMixLocation, mMix);
	}
}
