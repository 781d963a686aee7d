/*
 * Brightens, adds contrast, saturation and extra red to each pixel, then bends it through a log
 * curve, all scaled by one beta value. The value is kept in mBeta and sent to the shader's beta
 * uniform once onInit has looked up that uniform's location in the compiled program.
 */
package jp.co.cyberagent.android.gpuimage.ins;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class InMeiShiFilter extends GPUImageFilter {
	/**
	 * With beta 3 the factors are brightness 1.03, contrast 1.24, saturation 1.06 and red 1.09;
	 * the final curve log(x*(beta-1)+1)/log(beta) keeps 0 at 0 and 1 at 1 and lifts 0.5 to log
	 * 2/log 3, about 0.63.
	 */
	public static final String MEISHI_FRAGMENT_SHADER = "precision highp float;\n"
			+ "\n"
			+ "varying highp vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "\n"	
			+ " uniform mediump float beta;\n"
			+ "mediump vec3 BrightnessContrastSaturation(mediump vec3 color, mediump float brt, mediump float con, mediump float sat){\n"
			+ "    mediump vec3 black = vec3(0., 0., 0.);\n"
			+ "    mediump vec3 middle = vec3(0.5, 0.5, 0.5);\n"
			+ "    mediump vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
			+ "    mediump float luminance = dot(color, W);\n"
			+ "    mediump vec3 gray = vec3(luminance, luminance, luminance);\n"
			+ "    mediump vec3 brtColor = mix(black, color, brt);\n"
			+ "    mediump vec3 conColor = mix(middle, brtColor, con);\n"
			+ "    mediump vec3 satColor = mix(gray, conColor, sat);\n"
			+ "    return satColor;\n"
			+ "}\n"
			+ "void main()\n"
			+ "{\n"
			+ "    mediump vec3 irgb= texture2D(inputImageTexture, textureCoordinate).rgb;\n"
			+ " mediump  vec3 target;\n"			
			+ " //adjust the brightness/contrast/saturation\n"
			+ " //mediump float beta = 3.1;\n"
			+ " mediump float T_bright = 1.0 + beta*0.01;\n"
			+ " mediump float T_contrast = 1.0 + beta*0.08;\n"
			+ " mediump float T_saturation = 1.0 + beta*0.02;\n"
			+ " mediump vec3 bcs_result = BrightnessContrastSaturation(irgb, T_bright, T_contrast, T_saturation);\n"
			+ " //more red, less blue \n"
			+ " bcs_result = vec3(bcs_result.r*(1.0 + beta*0.03), bcs_result.g*1., bcs_result.b*1.); \n"
			+ " mediump vec3 after_filter = bcs_result; \n"
			+ " // \n"
			+ " after_filter = log(after_filter*(beta-1.)+1.)/log(beta); \n"
			+ "gl_FragColor = vec4(after_filter , 1.);\n" + "}";
	private int mBetaLocation;
	private float mBeta;

	/**
	 * Uses beta 3, the value traced in the shader example.
	 */
	public InMeiShiFilter() {
		this(3.0f);
	}

	public InMeiShiFilter(float beta) {
		super(NO_FILTER_VERTEX_SHADER, MEISHI_FRAGMENT_SHADER);
		mBeta = beta;
	}

	@Override
	public void onInit() {
		super.onInit();
		// Looked up only after super.onInit has built the program; setBeta writes to this
		// location.
		mBetaLocation = GLES20.glGetUniformLocation(getProgram(), "beta");
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		// Pushes the stored beta, so a value given to the constructor reaches the shader.
		setBeta(mBeta);
	}

	/**
	 * Keeps the value in mBeta so that onInitialized can send it again after a later re-init.
	 */
	public void setBeta(final float beta) {
		this.mBeta = beta;
		setFloat(mBetaLocation, mBeta);
	}
}
