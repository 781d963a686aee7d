package jp.co.cyberagent.android.gpuimage.ins;

/**
 * The library's contrast filter (1.0 = unchanged), which keeps its value across a re-init.
 */
public class GPUImageContrastFilter extends jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter {

}
