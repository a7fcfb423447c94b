/*
 * Holds one glyph's rectangle in a font atlas plus its horizontal advance, and builds glyph arrays
 * by cutting atlas grids into cells. buildGlyphs cuts a single grid, buildGlyphRows builds one
 * grid per group with evenly spaced row edges, and buildGlyphsFlat joins those groups into one
 * array. appendGlyphs extends an existing array with copies of glyphs for extra characters.
 */
package text.layout;

import app.locale.CharSet;
import ads.util.ArrayOps;
import ads.util.ObjectBlockList;

public class Glyph
{
	public final float left, top;
	public final float width, height;
	public final float advance;
	
	public Glyph(float left, float top, float width, float height, float advance)
	{
		super();
		this.left=left;
		this.top=top;
		this.width=width;
		this.height=height;
		this.advance=advance;
	}

	public Glyph(Glyph g)
	{
		left=g.left;
		top=g.top;
		width=g.width;
		height=g.height;
		advance=g.advance;
	}

	/** Append copies of existing glyphs for the characters of <code>extra</code>,
	 * each copied from the glyph at the character's index in <code>charSet</code>.
	 */
	public static Glyph[] appendGlyphs(Glyph[] glyphs, CharSet charSet,
		CharSet extra, CharSet sourceMap)
	{
		int base=glyphs.length;
		int n=extra.size();
		Glyph[] larger=new Glyph[base+n];
		System.arraycopy(glyphs, 0, larger, 0, base);
		for(int i=0; i<n; i++)
		{
			int index=charSet.indexOf(extra.charAt(i));
			// Each extra character reuses the metrics of the glyph at its charSet index, stored
			// after the original base entries.
			larger[base+i]=new Glyph(glyphs[index]);
		}
		return larger;
	}
	
	public static Glyph[] buildGlyphs(CharSet charSet,
		int indexOffset, float sizeX, float sizeY, float[][] u,
		float v[], float dx, float dy, float size, float advanceScale)
	{
		// v holds ny+1 row edges, so there are ny rows; row j takes its column edges from u[j],
		// giving u[j].length-1 cells.
		int ny=v.length-1;
		float sx=sizeX*size;
		float sy=sizeY*size;
		ObjectBlockList buff=new ObjectBlockList(u[0].length*ny);
		int index=0;
		for(int j=0; j<ny; j++)
		{
			float[] u0=u[j];
			// dy moves the top edge down and the bottom edge up, and dx does the same
			// horizontally, before everything is scaled by size; e.g. v[j]=0, v[j+1]=10, dy=1,
			// size=2 gives v0=2, v1=18, height 16.
			float v0=(v[j]+dy)*size;
			float v1=(v[j+1]-dy)*size;
			int nx=u0.length-1;
			for(int i=0; i<nx; i++, index++)
			{
				float x0=(u0[i]+dx)*size;
				float x1=(u0[i+1]-dx)*size;
				float w=x1-x0;
				// index counts cells across all rows, so characters are read from charSet in
				// row-major order starting at indexOffset.
				char c=charSet.charAt(indexOffset+index);
				// spaces advance by their own width, other glyphs are scaled
				float adv=(c==' ' ? w : w*advanceScale);
				Glyph glyph=
					new Glyph(x0+sx, v0+sy, w, v1-v0, adv);
				buff.add(glyph);
			}
		}
		Glyph[] glyphs=new Glyph[buff.size()];
		buff.copyTo(glyphs);
		return glyphs;
	}
	
	public static Glyph[] buildGlyphsFlat(
		CharSet charSet, float[] x, float[] y,
		float[][][] u, float sep, float dx, float dy, float size,
		float advanceScale)
	{
		Glyph[][] glyphs=
			buildGlyphRows(charSet, x, y, u, sep, dx, dy, size, advanceScale);
		Glyph[] flat=new Glyph[ArrayOps.totalLength(glyphs)];
		ArrayOps.flattenInto(glyphs, flat);
		return flat;
	}
	
	public static Glyph[][] buildGlyphRows(
		CharSet charSet, float[] sizeX, float[] sizeY,
		float[][][] u, float sep, float dx, float dy, float size,
		float advanceScale)
	{
		int rowIndex=0;
		Glyph[][] glyphs=new Glyph[u.length][];
		for(int i=0; i<u.length; i++)
		{
			float[][] ui=u[i];
			float[] vi=new float[ui.length+1];
			for(int j=0; j<vi.length; j++)
				vi[j]=j*sep;
			glyphs[i]=Glyph.buildGlyphs(charSet, rowIndex, 
				sizeX[i], sizeY[i], ui, vi, dx, dy, size, advanceScale);
			// Moves the charSet offset past this group's cells: an edge array of k entries yields
			// k-1 cells, so rows of 5 and 4 edges advance it by 9-2=7.
			rowIndex+=ArrayOps.totalFloatLength(ui)-ui.length;
		}
		return glyphs;
	}	
}
