/*
 * Builds a GridFrame from a property map by reading gridOrder and one dash-separated descriptor.
 * The descriptor keys are tried in the fixed order grid, gridS, gridSN, and only the first one
 * present is used. The descriptors differ in layout: grid is x-y-w-h-cols-rows and reuses w and h
 * as the scale; gridS adds the two scale values before cols and rows; gridSN also adds an explicit
 * cell count after rows. An origin argument equal to negative infinity is replaced by the parsed
 * origin. With none of the three keys present the result is null, which callers use to build a
 * fallback grid.
 */
package app.physics.loader;

import ads.item.GridFrame;
import app.math.MathUtil;
import strutil.Tokenizer;

import java.util.Hashtable;

public abstract class GridFactory {

	
	/**
	 * Constructs a grid from a map
	 * @param map grid properties
	 * @param defaultOrder default order passed to the grid
	 * @param originX origin x, or negative infinity to use the parsed one
	 * @param originY origin y, or negative infinity to use the parsed one
	 * @param name name of the body
	 * @return the grid, or null if the map holds no grid entry
	 */
	static GridFrame buildGrid(Hashtable map, int defaultOrder,
			float originX, float originY, String name) {
		GridFrame grid = null;
		
        // The order stays 0 when the map has no gridOrder entry.
        int order = 0;
        String gridOrder = (String)map.get("gridOrder");
        if(gridOrder != null) {
            order = MathUtil.orderIndexOf(gridOrder);
        }

        String strip = (String)map.get("grid");

        if(strip != null) {
            // For example "0-0-32-16-4-2" gives 4 columns, 2 rows, 8 cells, render and scale size
            // 32 by 16, and an aspect of 16 / 32 = 0.5.
            String[] params = new Tokenizer(strip, '-').getTokens();
            int columns = Integer.parseInt(params[4]);
            int rows = Integer.parseInt(params[5]);
            float renderWidth = Float.parseFloat(params[2]);
            float renderHeight = Float.parseFloat(params[3]);
            float originXN = Float.parseFloat(params[0]);
            float originYN = Float.parseFloat(params[1]);
            float scaleW = Float.parseFloat(params[2]);
            float scaleH = Float.parseFloat(params[3]);
            
            if(originX == Float.NEGATIVE_INFINITY) {
            	originX = originXN;
            }
            
            if(originY == Float.NEGATIVE_INFINITY) {
            	originY = originYN;
            }
            
            // The first coordinate pair is always the parsed origin, while the seventh and eighth
            // arguments carry the caller's origin whenever it was given.
            grid = new GridFrame(
            		originXN, originYN,
            		renderWidth, renderHeight,
            		scaleW, scaleH,
            		originX, originY,
            		columns, rows,
            		columns * rows,
            		order,
            		defaultOrder,
            		renderHeight / renderWidth);
        } else {
            strip = (String)map.get("gridS");
            if(strip != null) {
                String[] params = new Tokenizer(strip, '-').getTokens();
                // Columns and rows sit at indices 6 and 7 here because indices 4 and 5 carry the
                // scale.
                int columns = Integer.parseInt(params[6]);
                int rows = Integer.parseInt(params[7]);
                float renderWidth = Float.parseFloat(params[2]);
                float renderHeight = Float.parseFloat(params[3]);
                float originXN = Float.parseFloat(params[0]);
                float originYN = Float.parseFloat(params[1]);
                float scaleW = Float.parseFloat(params[4]);
                float scaleH = Float.parseFloat(params[5]);
                
                if(originX == Float.NEGATIVE_INFINITY) {
                	originX = originXN;
                }
                
                if(originY == Float.NEGATIVE_INFINITY) {
                	originY = originYN;
                }
                
                grid = new GridFrame(
                		originXN, originYN,
                		renderWidth, renderHeight,
                		scaleW, scaleH,
                		originX, originY,
                		columns, rows,
                		columns * rows,
                		order,
                		defaultOrder,
                		renderHeight / renderWidth);
            } else {
                strip = (String)map.get("gridSN");
                if(strip != null) {
                    String[] params = new Tokenizer(strip, '-').getTokens();
                    
                    float renderWidth = Float.parseFloat(params[2]);
                    float renderHeight = Float.parseFloat(params[3]);
                    float originXN = Float.parseFloat(params[0]);
                    float originYN = Float.parseFloat(params[1]);
                    float scaleW = Float.parseFloat(params[4]);
                    float scaleH = Float.parseFloat(params[5]);
                    
                    
                    if(originX == Float.NEGATIVE_INFINITY) {
                    	originX = originXN;
                    }
                    
                    if(originY == Float.NEGATIVE_INFINITY) {
                    	originY = originYN;
                    }
                    
                    // Unlike the other two forms, the cell count comes from index 8 rather than
                    // columns times rows.
                    grid = new GridFrame(
                    		originXN, originYN,
                    		renderWidth, renderHeight,
                    		scaleW, scaleH,
                    		originX, originY,
                    		Integer.parseInt(params[6]),
                            Integer.parseInt(params[7]),
                            Integer.parseInt(params[8]),
                            order,
                            defaultOrder,
                            renderHeight / renderWidth);
                }
            }
        }
        
        return grid;
	}
}
