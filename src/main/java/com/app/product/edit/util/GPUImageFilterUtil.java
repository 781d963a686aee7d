/*
 * Builds GPUImage filters for numbered photo-effect types and maps a built filter to a
 * percentage-driven strength control. createFilterForType switches on an int, creates the filter
 * class by reflection and feeds it the drawable bitmaps it blends with; any failure yields null.
 * FilterAdjuster.setFilter then checks the filter's runtime class and picks a matching Adjuster,
 * after which adjust(percentage) rescales 0–100 into the range that filter's parameter takes. The
 * adjuster keeps the filter it was given, so adjust changes that same instance, and setFilter must
 * be called again whenever a new filter is created.
 */
package com.app.product.edit.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.renrerio.app.R;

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

/**
 * Only static factories and a nested adjuster live here; the only state kept between calls is
 * inside each FilterAdjuster instance.
 */
public class GPUImageFilterUtil {
	
	 /**
	  * Wraps one filter at a time. Callers check canAdjust before showing a strength control,
	  * because a filter without a matching Adjuster leaves adjuster null, and adjust then does
	  * nothing.
	  */
	 public static class FilterAdjuster{
		 /**
		  * Set only by initAdjuster; null means the current filter has no strength parameter
		  * handled here, or there is no filter at all.
		  */
		 private Adjuster<? extends GPUImageFilter> adjuster;
		 
		 public boolean canAdjust(){
			 return adjuster != null;
		 }
		 
		 /**
		  * percentage is expected in 0–100 but is not clamped; the Adjuster maps it linearly, so
		  * 150 gives a mix of 1.5.
		  */
		 public void adjust(int percentage){
			 if(adjuster != null){
				adjuster.adjust(percentage);
			 }
		 }
		 
		 /**
		  * Non-static inner class, so instances are created from FilterAdjuster methods; each
		  * subclass binds one filter type to one setter and one range.
		  */
		 private abstract class Adjuster<T extends GPUImageFilter>{
		     
			 private T filter;
			 
			 @SuppressWarnings("unchecked")
			 public Adjuster<T> filter(final GPUImageFilter filter){
				 this.filter = (T)filter;
				 return this;
			 }
			 
			 public T getFilter(){
				 return filter;
			 }
			 
			 /**
			  * Linear interpolation: 0 gives start and 100 gives end. Example: percentage 50 over
			  * 1.0 to 1.6 gives 0.6 * 50 / 100 + 1.0 = 1.3.
			  */
			 protected float range(final int percentage,final float start,final float end) {
				    return (end - start) * percentage / 100.0f + start; 
			 }
			 
			 /**
			  * Integer variant; the division truncates, so percentage 55 over 0 to 10 gives 550 /
			  * 100 = 5, not 5.5. The multiplication happens before the division, so large spans
			  * can overflow int.
			  */
			 protected int range(final int percentage,final int start,final int end) {
				    return (end - start) * percentage / 100 + start; 
			 }
			 
			 public abstract void adjust(int percentage);
		 }
		 
		 /**
		  * Mix runs from 0 at 0% to 1 at 100%; every adjuster here except MeiFu and contrast uses
		  * this same mapping.
		  */
		 private class InInkwellAdjuster extends Adjuster<InInkwellFilter>{

			@Override
			public void adjust(int percentage) {
				getFilter().setMix(range(percentage,0.0f,1.0f));
			}
		 }
		 
		 private class InEarlybirdAdjuster extends Adjuster<InEarlybirdFilter>{

			@Override
			public void adjust(int percentage) {
				getFilter().setMix(range(percentage,0.0f,1.0f));
			}
		 }
		 
		 private class InXproIIAdjuster extends Adjuster<InXproIIFilter>{

			@Override
			public void adjust(int percentage) {
				getFilter().setMix(range(percentage,0.0f,1.0f));
			}
		 }
		 
		 private class In1977Adjuster extends Adjuster<In1977Filter>{

			@Override
			public void adjust(int percentage) {
				getFilter().setMix(range(percentage,0.0f,1.0f));
			}
		 }
		 
		 private class InSierraAdjuster extends Adjuster<InSierraFilter>{

			@Override
			public void adjust(int percentage) {
				getFilter().setMix(range(percentage,0.0f,1.0f));
			}
		 }
		 
		 private class InRiseAdjuster extends Adjuster<InRiseFilter>{

			@Override
			public void adjust(int percentage) {
				getFilter().setMix(range(percentage,0.0f,1.0f));
			}
		 }

		private class InContrastAdjuster extends Adjuster<GPUImageContrastFilter>{

			@Override
			public void adjust(int percentage) {
				// Contrast starts at 1.0 rather than 0, so 0% gives a contrast of 1.0 and 100%
				// raises it to 1.6. This adjuster serves the default case of createFilterForType.
				getFilter().setContrast(range(percentage,1.0f,1.6f));
			}
		}
		 private class InBrannanAdjuster extends Adjuster<InBrannanFilter>{

			@Override
			public void adjust(int percentage) {
				getFilter().setMix(range(percentage,0.0f,1.0f));
			}
		 }
		 
		 private class InMeiFuAdjuster extends Adjuster<InMeiFuFilter>{

			@Override
			public void adjust(int percentage) {
				// MeiFu exposes beta instead of mix; the same 0 to 1 scale applies.
				getFilter().setBeta(range(percentage,0.0f,1.0f));
			}
		 }
		 
		 private class InAmaroAdjuster extends Adjuster<InAmaroFilter>{

			@Override
			public void adjust(int percentage) {
				getFilter().setMix(range(percentage,0.0f,1.0f));
			}
		 }

		 private class InToasterAdjuster extends Adjuster<InToasterFilter>{

			@Override
			public void adjust(int percentage) {
				getFilter().setMix(range(percentage,0.0f,1.0f));
			}
		 }
		/**
		 * Replaces any previous adjuster, so the old filter can no longer be reached through this
		 * object. A null filter fails every instanceof test and clears the adjuster.
		 */
		public void setFilter(GPUImageFilter filter) {
			this.initAdjuster(filter);
		}
		private void initAdjuster(GPUImageFilter filter) {
			// Branches are tested top to bottom and the first match wins, which matters only if
			// one of these filter classes extends another. Every class that createFilterForType
			// can return has a branch here.
			if(filter instanceof In1977Filter){
				 adjuster = new In1977Adjuster().filter(filter);
			 }else if(filter instanceof InMeiFuFilter){
				 adjuster = new InMeiFuAdjuster().filter(filter);
			 }else if(filter instanceof InXproIIFilter){
				 adjuster = new InXproIIAdjuster().filter(filter);
			 }else if(filter instanceof InInkwellFilter){
				 adjuster = new InInkwellAdjuster().filter(filter);
			 }else if(filter instanceof InBrannanFilter){
				 adjuster = new InBrannanAdjuster().filter(filter);
			 }else if(filter instanceof InToasterFilter){
				 adjuster = new InToasterAdjuster().filter(filter);
			 }else if(filter instanceof InEarlybirdFilter){
				 adjuster = new InEarlybirdAdjuster().filter(filter);
			 }else if(filter instanceof InSierraFilter){
				 adjuster = new InSierraAdjuster().filter(filter);
			 }else if(filter instanceof InAmaroFilter){
				 adjuster = new InAmaroAdjuster().filter(filter);
			 }else if(filter instanceof InRiseFilter){
				 adjuster = new InRiseAdjuster().filter(filter);
			 }else if(filter instanceof GPUImageContrastFilter){
				 adjuster = new InContrastAdjuster().filter(filter);
			 }else{
				 adjuster = null;
			 }
		}
	 }
	    /**
	     * Cases 1 to 10 match the indices in FilterType. Any other value, including 0 or a
	     * negative number, falls to the default and yields a plain contrast filter. Each call
	     * builds a new filter, decodes its bitmaps afresh and may return null when building fails.
	     */
	    public static GPUImageFilter createFilterForType(final Context context, final int type) {
	        switch (type) {
	        case 1:
	                return createBrannanBlendFilter(context,InBrannanFilter.class);
	            case 2:
	                return createSierraBlendFilter(context,InSierraFilter.class);
	            case 3:
	                return createXproIIBlendFilter(context,InXproIIFilter.class);
	            case 4:
	                return createMeiFuFilter(context,InMeiFuFilter.class);
	            case 5:
	                return createAmaroBlendFilter(context,InAmaroFilter.class);
	            case 6:
	                return createInkwellBlendFilter(context,InInkwellFilter.class);
	            case 7:
	                return createEarlybirdBlendFilter(context,InEarlybirdFilter.class);
	            case 8:
	                return createRiseBlendFilter(context,InRiseFilter.class);
	            case 9:
	                return createToasterBlendFilter(context,InToasterFilter.class);
	            case 10:
	                return create1977BlendFilter(context,In1977Filter.class);
	        default:
	                return createOriginalFilter(context,GPUImageContrastFilter.class);
	           
	        }
	    }

	    /**
	     * Same pattern as the other factories. newInstance needs an accessible no-argument
	     * constructor, then setBitmap receives the textures in positional order, so reordering the
	     * arguments changes which texture each filter input gets. Any exception, from reflection
	     * or decoding, is printed and turned into a null return.
	     */
	    private static GPUImageFilter createBrannanBlendFilter(final Context context,Class<? extends InSixInputFilter> filterClass) {
	    	InSixInputFilter filter = null;
	    	try{
	    		filter = filterClass.newInstance();
		        filter.setBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.brannan_process),
		        		BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_blowout),
		        		BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_contrast),
		        		BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_luma),
		        		BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_screen)
		        		);
	    	}catch (Exception e) {
	    		// The printed stack trace is the only failure report; callers see just the null.
	    		e.printStackTrace();
	    		filter = null;
			}
	        return filter;
	    } 
	    /**
	     * Five-bitmap setup for a six-input filter class, reusing the shared vignette_map drawable
	     * that other factories also pass.
	     */
	    private static GPUImageFilter createSutroBlendFilter(final Context context,Class<? extends InSixInputFilter> filterClass) {
	    	InSixInputFilter filter = null;
	    	try{
		        filter = filterClass.newInstance();
		        filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette_map),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.sutro_metal),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.soft_light),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.sutro_edge_burn),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.sutro_curves)
		            		);
	    	}catch (Exception e) {
		        e.printStackTrace();
		        filter = null;
		        }
	        return filter;
	    } 
	    
	    private static GPUImageFilter createHefeBlendFilter(final Context context,Class<? extends InSixInputFilter> filterClass) {
	    	InSixInputFilter filter = null;
	    	try{
		        filter = filterClass.newInstance();
		        filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.edge_burn),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.hefe_map),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.hefe_gradient_map),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.hefe_soft_light),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.hefe_metal)
		            		);
	    	}catch (Exception e) {
		        e.printStackTrace();
		        filter = null;
		        }
	        return filter;
	    } 
	    
	    
	    /**
	     * Two-input filters take a single extra bitmap through setBitmap.
	     */
	    private static GPUImageFilter createInkwellBlendFilter(final Context context,Class<? extends GPUImageTwoInputFilter> filterClass) {
	    	GPUImageTwoInputFilter filter = null;
	    	try{
		         filter = filterClass.newInstance();
		        filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.inkwell_map));
	    	}catch (Exception e) {
		        e.printStackTrace();
		        filter = null;
		        }
	        return filter;
	    } 

	    private static GPUImageFilter createNashvilleBlendFilter(final Context context,Class<? extends GPUImageTwoInputFilter> filterClass) {
	    	GPUImageTwoInputFilter filter = null;
	    	try{
		        filter = filterClass.newInstance();
		        filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.nashville_map));
	    	}catch (Exception e) {
		        e.printStackTrace();
		        filter = null;
		        }
	        return filter;
	    }
	    
	    private static GPUImageFilter create1977BlendFilter(final Context context,Class<? extends GPUImageTwoInputFilter> filterClass) {
	    	GPUImageTwoInputFilter filter = null;
	    	try{
	    		filter = filterClass.newInstance();
		        filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.in1977_map));
	    	}catch (Exception e) {
		        e.printStackTrace();
		        filter = null;
		        }
	        return filter;
	    }

	    /**
	     * Three-input filters take two extra bitmaps.
	     */
	    private static GPUImageFilter createValenciaBlendFilter(final Context context,Class<? extends InThreeInputFilter> filterClass) {
	    	InThreeInputFilter filter = null;
	    	try{
		        filter = filterClass.newInstance();
		        filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.valencia_map),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.valencia_gradient_map)
		            	);
	    	}catch (Exception e) {
		        e.printStackTrace();
		        filter = null;
		        }
	        return filter;
	    }

	    /**
	     * XproII passes the shared vignette_map as its second texture, as WALDEN does.
	     */
	    private static GPUImageFilter createXproIIBlendFilter(final Context context, Class<? extends InThreeInputFilter> filterClass) {
	        InThreeInputFilter filter = null;
	        try{
	            filter = filterClass.newInstance();
	            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.xpro_map),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette_map)                		
	                		);
	        	}catch (Exception e) {
	            e.printStackTrace();
	            filter = null;
	            }
	        return filter;
	    }


	    /**
	     * No textures are decoded; the filter is only instantiated. filter stays null when
	     * newInstance throws.
	     */
	    private static GPUImageFilter createMeiFuFilter(final Context context, Class<? extends GPUImageFilter> filterClass) {
	    	GPUImageFilter filter = null;
	    	try{
	            filter = filterClass.newInstance();
	    	}catch (Exception e) {
	            e.printStackTrace();
	            }
	        return filter;
	    }
	    
	    private static GPUImageFilter createMeishiFilter(final Context context, Class<? extends GPUImageFilter> filterClass) {
	    	GPUImageFilter filter = null;
	    	try{
	            filter = filterClass.newInstance();
	    	}catch (Exception e) {
	            e.printStackTrace();
	            }
	        return filter;
	    }
	    

	    private static GPUImageFilter createWALDENBlendFilter(final Context context, Class<? extends InThreeInputFilter> filterClass) {
	    	InThreeInputFilter filter = null;
	    	try{
	            filter = filterClass.newInstance();
	            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.walden_map),
	                	BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette_map)                	
	                	);
	    	}catch (Exception e) {
	            e.printStackTrace();
	            filter = null;
	            }
	        
	        return filter;
	    }

	    /**
	     * Four-input filters take three bitmaps. Every four-input factory passes overlay_map
	     * second; Amaro and Rise also share blackboard_1024 first.
	     */
	    private static GPUImageFilter createAmaroBlendFilter(final Context context,Class<? extends InFourInputFilter> filterClass) {
	    	InFourInputFilter filter = null;
	    	try{
	            filter = filterClass.newInstance();
	            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.blackboard_1024),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_map),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.amaro_map)	            		
	            		);
	    	}catch (Exception e) {
	            e.printStackTrace();
	            filter = null;
	            }
	        
	        return filter;
	    }

	    private static GPUImageFilter createRiseBlendFilter(final Context context, Class<? extends InFourInputFilter> filterClass) {
	    	InFourInputFilter filter = null;
	    	try{
	            filter = filterClass.newInstance();
	            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.blackboard_1024),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_map),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.rise_map)	            		
	            		);
	    	}catch (Exception e) {
	            e.printStackTrace();
	            filter = null;
	            }
	        
	        return filter;
	    }

	    private static GPUImageFilter createHudsonBlendFilter(final Context context,Class<? extends InFourInputFilter> filterClass) {
	    	InFourInputFilter filter = null;
	    	try{
	            filter = filterClass.newInstance();
	            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.hudson_background),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_map),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.hudson_map)	                 		
	            		);
	    	}catch (Exception e) {
	            e.printStackTrace();
	            filter = null;
	            }
	        
	        return filter;
	    }
	    
	    
	    /**
	     * The bitmap list includes the shared vignette_map in third position.
	     */
	    private static GPUImageFilter createEarlybirdBlendFilter(final Context context,Class<? extends InSixInputFilter> filterClass) {
	    	InSixInputFilter filter = null;
	    	try{
	            filter = filterClass.newInstance();
	            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.earlybird_curves),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.earlybird_overlay_map),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette_map),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.earlybird_blowout),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.earlybird_map)	                		
	            		);
	    	}catch (Exception e) {
	            e.printStackTrace();
	            filter = null;
	            }
	        
	        return filter;
	    }
	    
	    
	    private static GPUImageFilter createSierraBlendFilter(final Context context, Class<? extends InFourInputFilter> filterClass) {
	    	InFourInputFilter filter = null;
	    	try{
	            filter = filterClass.newInstance();
	            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sierra_vignette),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_map),
	                		BitmapFactory.decodeResource(context.getResources(), R.drawable.sierra_map)	                 		
	            		);
	    	}catch (Exception e) {
	            e.printStackTrace();
	            filter = null;
	            }
	        
	        return filter;
	    }

	    /**
	     * Reached from the default case with GPUImageContrastFilter; no bitmaps are needed.
	     */
	    private static GPUImageFilter createOriginalFilter(final Context context,Class<? extends GPUImageFilter> filterClass) {
	    	GPUImageFilter filter = null;
	    	try{
	            filter = filterClass.newInstance();
	    	}catch (Exception e) {
	            e.printStackTrace();
	            }
	        return filter;
	    }
	    
	    
	    
	    /**
	     * All five of Toaster's textures are Toaster-specific drawables, unlike Earlybird, which
	     * reuses vignette_map.
	     */
	    private static GPUImageFilter createToasterBlendFilter(final Context context,Class<? extends InSixInputFilter> filterClass) {
	    	InSixInputFilter filter = null;
	    	try{
		         filter = filterClass.newInstance();
		        filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_metal),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_soft_light),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_curves),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_overlay_map_warm),
		                BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_color_shift)
		            		);
	    	}catch (Exception e) {
		        e.printStackTrace();
		        filter = null;
		        }
	        
	        return filter;
	    }

	    /**
	     * Indices equal the case labels of createFilterForType; for example, BLEND_MeiFu is 4,
	     * which builds InMeiFuFilter. The default contrast filter has no entry.
	     */
	    public enum FilterType {
	            BLEND_BRANNAN(1), BLEND_SIERRA(2), BLEND_XPROII(3), BLEND_MeiFu(4),BLEND_AMARO(5),BLEND_INKWELL(6),
	            BLEND_EARLYBIRD(7),BLEND_RISE(8),BLEND_TOASTER(9),BLEND_1977(10);
	        
	        private int index;
	        FilterType(int index){
	            this.index = index;
	        }
	        
	    }

}
