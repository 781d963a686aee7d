package jp.co.cyberagent.android.gpuimage.ins;

import android.opengl.GLES20;

/**
 * Bright, airy look: the blackboard texture (inputImageTexture2) is overlaid through the overlay
 * map (inputImageTexture3), then the amaro curves (inputImageTexture4).
 */
public class InAmaroFilter extends InFourInputFilter {
	/**
	 * The filtered colour is mixed with the original by mixturePercent (0 = the original).
	 */
	public static final String AMARO_FRAGMENT_SHADER = "precision mediump float;\n"
			+ "varying vec2 textureCoordinate;\n"
			+ "varying vec2 textureCoordinate2;\n"
			+ "varying vec2 textureCoordinate3;\n"
			+ "varying vec2 textureCoordinate4;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform sampler2D inputImageTexture2;\n"
			+ "uniform sampler2D inputImageTexture3;\n"
			+ "uniform sampler2D inputImageTexture4;\n"
			+ "uniform float mixturePercent;\n"
			+ "\n"
			+ "void main()\n"
			+ "{\n"
			+ "    vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "    vec3 c = texel.rgb;\n"
			+ "    // Overlay of the blackboard texture: the overlay map gives the result for (colour, texture).\n"
			+ "    vec3 v = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n"
			+ "    c = vec3(texture2D(inputImageTexture3, vec2(c.r, v.r)).r, texture2D(inputImageTexture3, vec2(c.g, v.g)).g, texture2D(inputImageTexture3, vec2(c.b, v.b)).b);\n"
			+ "    c = vec3(texture2D(inputImageTexture4, vec2(c.r, 0.5)).r, texture2D(inputImageTexture4, vec2(c.g, 0.5)).g, texture2D(inputImageTexture4, vec2(c.b, 0.5)).b);\n"
			+ "    gl_FragColor = vec4(mix(texel.rgb, c, mixturePercent), texel.a);\n"
			+ "}\n";

	private int mMixLocation;
	private float mMix = 1.0f;

	public InAmaroFilter() {
		super(AMARO_FRAGMENT_SHADER);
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
