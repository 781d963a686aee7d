/*
 * Softens and lifts each pixel in one fragment pass: the four samples 0.002 texture units to each
 * side are averaged, blended half-and-half with the pixel, sent through the log curve, then
 * blended back with the original by beta. onInit looks up the beta uniform and onInitialized
 * pushes the stored mBeta, so a strength set before the program exists is still applied.
 */
package jp.co.cyberagent.android.gpuimage.ins;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Skin beautifying: smooths the image with its neighbours and lifts the mid-tones, by the
 * strength beta (0 = no change, 1 = full).
 */
public class InMeiFuFilter extends GPUImageFilter {
	/**
	 * The log curve keeps 0 and 1 and lifts mid-tones: 0.5 becomes about 0.63.
	 */
	public static final String MEIFU_FRAGMENT_SHADER = "precision mediump float;\n"
			+ "varying vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform float beta;\n"
			+ "\n"
			+ "void main()\n"
			+ "{\n"
			+ "    vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "    vec2 dx = vec2(0.002, 0.0);\n"
			+ "    vec2 dy = vec2(0.0, 0.002);\n"
			+ "    vec3 blur = (texture2D(inputImageTexture, textureCoordinate + dx).rgb\n"
			+ "            + texture2D(inputImageTexture, textureCoordinate - dx).rgb\n"
			+ "            + texture2D(inputImageTexture, textureCoordinate + dy).rgb\n"
			+ "            + texture2D(inputImageTexture, textureCoordinate - dy).rgb) * 0.25;\n"
			+ "    vec3 smoothed = mix(texel.rgb, blur, 0.5);\n"
			+ "    vec3 lifted = log(smoothed * 2.0 + 1.0) / log(3.0);\n"
			+ "    gl_FragColor = vec4(mix(texel.rgb, lifted, beta), texel.a);\n"
			+ "}\n";
	private int mBetaLocation;
	private float mBeta = 1.0f;

	public InMeiFuFilter() {
		super(NO_FILTER_VERTEX_SHADER, MEIFU_FRAGMENT_SHADER);
	}

	@Override
	public void onInit() {
		super.onInit();
		mBetaLocation = GLES20.glGetUniformLocation(getProgram(), "beta");
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		setBeta(mBeta);
	}

	/**
	 * beta is stored for onInitialized and is not clamped; mix extrapolates outside 0 to 1, so a
	 * beta of 2 gives twice the lifted colour minus the original.
	 */
	public void setBeta(final float beta) {
		this.mBeta = beta;
		setFloat(mBetaLocation, mBeta);
	}
}
