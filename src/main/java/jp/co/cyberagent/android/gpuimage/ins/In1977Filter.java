package jp.co.cyberagent.android.gpuimage.ins;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Faded warm tones: each channel goes through its curve in the 1977 map (inputImageTexture2).
 */
public class In1977Filter extends GPUImageTwoInputFilter {
	/**
	 * The filtered colour is mixed with the original by mixturePercent (0 = the original).
	 */
	public static final String IN1977_FRAGMENT_SHADER = "precision mediump float;\n"
			+ "varying vec2 textureCoordinate;\n"
			+ "varying vec2 textureCoordinate2;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform sampler2D inputImageTexture2;\n"
			+ "uniform float mixturePercent;\n"
			+ "\n"
			+ "void main()\n"
			+ "{\n"
			+ "    vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "    vec3 c = texel.rgb;\n"
			+ "    // Each channel goes through its own curve in the map.\n"
			+ "    c = vec3(texture2D(inputImageTexture2, vec2(c.r, 0.5)).r, texture2D(inputImageTexture2, vec2(c.g, 0.5)).g, texture2D(inputImageTexture2, vec2(c.b, 0.5)).b);\n"
			+ "    gl_FragColor = vec4(mix(texel.rgb, c, mixturePercent), texel.a);\n"
			+ "}\n";

	private int mMixLocation;
	private float mMix = 1.0f;

	public In1977Filter() {
		super(IN1977_FRAGMENT_SHADER);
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
