/*
 * Checks the filter factory against a table of strip ids. Each id must give a filter of the listed
 * class holding the listed number of lookup images. A single FilterAdjuster, pointed at each
 * filter in turn, must map its 0 to 100 slider onto that filter's strength field. Private fields
 * are read by reflection through field(), which uses getDeclaredField. It therefore finds only a
 * field declared on the exact class passed as owner, never an inherited one.
 */
package com.app.product.edit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.app.AppTestBase;

import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.ins.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.ins.In1977Filter;
import jp.co.cyberagent.android.gpuimage.ins.InAmaroFilter;
import jp.co.cyberagent.android.gpuimage.ins.InBrannanFilter;
import jp.co.cyberagent.android.gpuimage.ins.InEarlybirdFilter;
import jp.co.cyberagent.android.gpuimage.ins.InFourInputFilter;
import jp.co.cyberagent.android.gpuimage.ins.InInkwellFilter;
import jp.co.cyberagent.android.gpuimage.ins.InMeiFuFilter;
import jp.co.cyberagent.android.gpuimage.ins.InRiseFilter;
import jp.co.cyberagent.android.gpuimage.ins.InSierraFilter;
import jp.co.cyberagent.android.gpuimage.ins.InSixInputFilter;
import jp.co.cyberagent.android.gpuimage.ins.InThreeInputFilter;
import jp.co.cyberagent.android.gpuimage.ins.InToasterFilter;
import jp.co.cyberagent.android.gpuimage.ins.InXproIIFilter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GPUImageFilterUtilTest extends AppTestBase {

	/**
	 * Reads a private field that owner itself declares from target. It throws NoSuchFieldException
	 * if owner does not declare it, even when a superclass does.
	 */
	private static Object field(Object target, Class<?> owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/** Counts the lookup images the filter holds, in the fields of its N-input base. */
	private static int images(GPUImageFilter filter) throws Exception {
		// The checks run six-, four-, then three-input, and the first match picks the class whose
		// declared fields are read.
		if (filter instanceof InSixInputFilter || filter instanceof InFourInputFilter || filter instanceof InThreeInputFilter) {
			Class<?> base = filter instanceof InSixInputFilter ? InSixInputFilter.class
					: filter instanceof InFourInputFilter ? InFourInputFilter.class : InThreeInputFilter.class;
			int n = 0;
			// Tries mBitmap1 to mBitmap5 and counts the non-null ones. The first name the base
			// lacks ends the count, so a base declaring only mBitmap1 and mBitmap2 stops the loop
			// at k = 3.
			for (int k = 1; k <= 5; k++) {
				try {
					if (field(filter, base, "mBitmap" + k) != null) {
						n++;
					}
				} catch (NoSuchFieldException e) {
					break;
				}
			}
			return n;
		}
		// A two-input filter holds at most one image, reported by getBitmap; any other filter
		// counts as holding none.
		if (filter instanceof GPUImageTwoInputFilter) {
			return ((GPUImageTwoInputFilter) filter).getBitmap() != null ? 1 : 0;
		}
		return 0;
	}

	@Test
	public void eachStripIdGivesItsFilterWithItsImages() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Each row is strip id, expected filter class and expected image count. For example, id 1
		// must give InBrannanFilter with five images, and id 4 must give InMeiFuFilter with none.
		Object[][] table = {
				{ 0, GPUImageContrastFilter.class, 0 }, { 1, InBrannanFilter.class, 5 },
				{ 2, InSierraFilter.class, 3 }, { 3, InXproIIFilter.class, 2 }, { 4, InMeiFuFilter.class, 0 },
				{ 5, InAmaroFilter.class, 3 }, { 6, InInkwellFilter.class, 1 }, { 7, InEarlybirdFilter.class, 5 },
				{ 8, InRiseFilter.class, 3 }, { 9, InToasterFilter.class, 5 }, { 10, In1977Filter.class, 1 } };
		for (Object[] row : table) {
			GPUImageFilter filter = GPUImageFilterUtil.createFilterForType(context, (Integer) row[0]);
			assertNotNull("filter " + row[0], filter);
			assertEquals(row[1], filter.getClass());
			assertEquals("images of " + row[1], row[2], images(filter));
		}
	}

	@Test
	public void adjustersSpanTheirRanges() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GPUImageFilterUtil.FilterAdjuster adjuster = new GPUImageFilterUtil.FilterAdjuster();
		for (int type = 1; type <= 10; type++) {
			GPUImageFilter filter = GPUImageFilterUtil.createFilterForType(context, type);
			// One adjuster is reused; setFilter retargets it, so each adjust below acts on the
			// filter just created.
			adjuster.setFilter(filter);
			// InMeiFuFilter keeps its strength in mBeta, while the other filters of ids 1 to 10
			// keep it in mMix; either is read on the concrete class.
			String name = filter instanceof InMeiFuFilter ? "mBeta" : "mMix";
			adjuster.adjust(0);
			assertEquals(filter.getClass() + " at 0", 0f, (Float) field(filter, filter.getClass(), name), 1e-6f);
			// 70 maps to 0.7, and together with 0 giving 0 this shows the slider value divided by
			// 100 for these filters.
			adjuster.adjust(70);
			assertEquals(filter.getClass() + " at 70", 0.7f, (Float) field(filter, filter.getClass(), name), 1e-6f);
		}
		GPUImageFilter contrast = GPUImageFilterUtil.createFilterForType(context, 0);
		adjuster.setFilter(contrast);
		adjuster.adjust(0);
		// mContrast is looked up on the library's own contrast class rather than the concrete one,
		// because getDeclaredField only sees the declaring class. The two ends pin the range to
		// 1.0 at 0 and 1.6 at 100.
		assertEquals(1.0f, (Float) field(contrast, jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter.class, "mContrast"), 1e-6f);
		adjuster.adjust(100);
		assertEquals(1.6f, (Float) field(contrast, jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter.class, "mContrast"), 1e-6f);
	}
}
