/*
 * Generates a jagged strip mesh between startPos and endPos, textured from cell 0 of the path's
 * base image. buildTube cuts the segment into rows and shifts each inner joint sideways at random.
 * For every row it emits a short lead-in, the row itself and a short tail, each as two crossed
 * quads. The three write helpers each write one quad and return the next write position, which
 * buildTube chains.
 */
package scene.geom;

import ads.item.GridFrame;
import ads.item.ImageFragment;
import app.element.GeneratedShape;
import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.scene5.SceneLayerBase;
import com.nornetor.jmes.math.vec.VecF3D;

public class SegmentShape extends GeneratedShape {
	/**
	 * Working vectors that buildTube overwrites on each call instead of allocating; all instances
	 * share them.
	 */
	private static final VecF3D scratchDirection=new VecF3D(), scratchStart=new VecF3D(), scratchEnd=new VecF3D(), scratchTangent=new VecF3D(), scratchSide0=new VecF3D(), scratchSide1=new VecF3D(), scratchOffset0=new VecF3D(), scratchOffset1=new VecF3D();
	private float endRadius, startRadius;
	private ImageFragment path;
	private final VecF3D startPos=new VecF3D(),endPos=new VecF3D(),upVector=new VecF3D();
	public SegmentShape(SceneLayerBase layer, int width, int height) {
		super(layer, width, height);
	}
	@Override
	protected void fillBuffers(float[] vertices, float[] texcoords, short[] indices) {
		buildTube(startPos, endPos,upVector, startRadius,endRadius, path, vertices, texcoords, indices);
	}
	/**
	 * Two triangles, (2,0,1) and (2,1,3), over the four vertices writeVertices emits in the order
	 * start-side, start+side, end-side, end+side.
	 */
	protected int writeIndices(short[] indices, int indexOffset, int vertexOffset) {
		indices[indexOffset++]=(short)(vertexOffset+2);
		indices[indexOffset++]=(short)(vertexOffset);
		indices[indexOffset++]=(short)(vertexOffset+1);
		indices[indexOffset++]=(short)(vertexOffset+2);
		indices[indexOffset++]=(short)(vertexOffset+1);
		indices[indexOffset++]=(short)(vertexOffset+3);
		return indexOffset;
	}
	/**
	 * Writes four vertices: start and end, each moved by -side and +side.
	 * @param vertices Out parameter
	 */
	protected int writeVertices(float[] vertices, int vertIdx, VecF3D start, VecF3D end, VecF3D side) {
		vertices[vertIdx++] = start.x - side.x;
		vertices[vertIdx++] = start.y - side.y;
		vertices[vertIdx++] = start.z - side.z;

		vertices[vertIdx++] = start.x + side.x;
		vertices[vertIdx++] = start.y + side.y;
		vertices[vertIdx++] = start.z + side.z;
		
		vertices[vertIdx++] = end.x - side.x;
		vertices[vertIdx++] = end.y - side.y;
		vertices[vertIdx++] = end.z - side.z;
		
		vertices[vertIdx++] = end.x + side.x;
		vertices[vertIdx++] = end.y + side.y;
		vertices[vertIdx++] = end.z + side.z;
		return vertIdx;
	}
	/**
	 * UVs follow writeVertices' order: start corners get startu, end corners get endu, and the
	 * -side/+side corners get tm/bm.
	 */
	protected int writeTexCoords(float[] texcoords, int texIdx, float startu, float endu, float tm, float bm) {
		texcoords[texIdx++] = startu;
		texcoords[texIdx++] = tm;
		
		texcoords[texIdx++] = startu;
		texcoords[texIdx++] = bm;
		
		texcoords[texIdx++] = endu;
		texcoords[texIdx++] = tm;
		
		texcoords[texIdx++] = endu;
		texcoords[texIdx++] = bm;
		
		return texIdx;
	}
	protected void buildTube(VecF3D startPos, VecF3D endPos, VecF3D upVector, float startRadius, float endRadius, ImageFragment path, float[] vertices, float[] texcoords, short[] indices) {
		GridFrame baseImage = path.getBaseImage();
		float startu=baseImage.cellX(0);
		float endu=baseImage.cellRight(0);
		float midu=(startu+endu)/2.0f;
		float tm=baseImage.cellY(0);
		float bm=baseImage.cellBottom(0);

		final VecF3D axis=scratchDirection,start=scratchStart,end=scratchEnd,tangent=scratchTangent,side0=scratchSide0,side1=scratchSide1,sliceStart=scratchOffset0,sliceEnd=scratchOffset1;
		axis.setDifference(endPos, startPos);
		final float dy=Math.abs(axis.y);
		
		// Each row writes six quads of four vertices with three floats each, which is 72 floats,
		// so the array length fixes how many rows fit.
		final int numPolygons=vertices.length/(3*24);

		int numRows=0;
		if(dy==0.0f){
			numRows=1;
		}else{
			// For example, dy=5 and startRadius=2 give ceil(2.5)=3 rows.
			numRows=(int)Math.ceil(dy/startRadius);
		}
		int numRowDivisions=numRows+1;
		
		float x_offset=0, z_offset=0;
		int vertIdx=0,texIdx=0,indIdx=0;
		for(int i=0;i<numRows;i++){
			// axis_division equals numRows, so with 3 rows the rows span 0 to 1/3, 1/3 to 2/3 and
			// 2/3 to 1 of the axis.
			float axis_division=(numRowDivisions-1);
			start.set(startPos);
			start.addScaled(axis, (float)(i)/axis_division);
			end.set(startPos);
			end.addScaled(axis, (float)(i + 1)/axis_division);
			// The offset added to the previous row's end is added to this start, so joints stay
			// connected. The last row's end is not shifted and lands on endPos.
			start.x+=x_offset;
			start.z+=z_offset;
			if(i<numRows-1){
				x_offset=MathUtil.nextSignedFloat()*endRadius;
				z_offset=MathUtil.nextSignedFloat()*endRadius;
				end.x+=x_offset;
				end.z+=z_offset;
			}
			tangent.setDifference(end, start);
			final float side_length=endRadius/2.0f;
			// side0 is perpendicular to the row and upVector. side1 is perpendicular to the row
			// and side0. Both have length endRadius/2.
			side0.setCross(tangent, upVector);
			side0.normalizeAndGetLength();
			side0.scaleLocal(side_length);
			
			// For example, endRadius=1 on a row of length 4 gives 0.25, and top_slice=0.125; the
			// min caps it at 0.5 for short rows.
			final float bottom_slice=Math.min(endRadius/tangent.length(), 0.5f);
			final float top_slice=bottom_slice/2.0f;
			// start
			sliceStart.set(start);
			sliceStart.addScaled(tangent, -top_slice);
			sliceEnd.set(start);
			sliceEnd.addScaled(tangent, 0.0f);
			// Each row owns 24 vertices, so its quads start at i*24 and step by 4.
			int off=i*4*6;
			vertIdx=writeVertices(vertices, vertIdx, sliceStart, sliceEnd, side0);
			texIdx=writeTexCoords(texcoords, texIdx, startu, midu, tm, bm);
			indIdx=writeIndices(indices, indIdx, off);

			side1.setCross(tangent, side0);
			side1.normalizeAndGetLength();
			side1.scaleLocal(side_length);
			vertIdx=writeVertices(vertices, vertIdx, sliceStart, sliceEnd, side1);
			texIdx=writeTexCoords(texcoords, texIdx, startu, midu, tm, bm);
			off+=4;
			indIdx=writeIndices(indices, indIdx, off);
			
			// middle
			sliceStart.set(start);
			sliceStart.addScaled(tangent, 0.0f);
			sliceEnd.set(start);
			sliceEnd.addScaled(tangent, 1.0f);
			vertIdx=writeVertices(vertices, vertIdx, sliceStart, sliceEnd, side0);
			texIdx=writeTexCoords(texcoords, texIdx, midu, midu, tm, bm);
			off+=4;
			indIdx=writeIndices(indices, indIdx, off);

			vertIdx=writeVertices(vertices, vertIdx, sliceStart, sliceEnd, side1);
			texIdx=writeTexCoords(texcoords, texIdx, midu, midu, tm, bm);
			off+=4;
			indIdx=writeIndices(indices, indIdx, off);
			
			// top slices
			sliceStart.set(start);
			sliceStart.addScaled(tangent, 1.0f);
			sliceEnd.set(start);
			sliceEnd.addScaled(tangent, 1.0f+top_slice);
			vertIdx=writeVertices(vertices, vertIdx, sliceStart, sliceEnd, side0);
			texIdx=writeTexCoords(texcoords, texIdx, midu, endu, tm, bm);
			off+=4;
			indIdx=writeIndices(indices, indIdx, off);

			vertIdx=writeVertices(vertices, vertIdx, sliceStart, sliceEnd, side1);
			texIdx=writeTexCoords(texcoords, texIdx, midu, endu, tm, bm);
			off+=4;
			indIdx=writeIndices(indices, indIdx, off);
			
		}
		// fill the remaining buffer space by repeating the last slice
		int startIdx=numRows;
		// Each extra row again gets six quads (three passes of two) built from the last tail
		// slice.
		for(int i=startIdx;i<numPolygons;i++){
		 	int off=i*4*6;
		 	for(int j=0;j<3;j++){
		 		vertIdx=writeVertices(vertices, vertIdx, sliceStart, sliceEnd, side0);
		 		texIdx=writeTexCoords(texcoords, texIdx, startu, midu, tm, bm);
				indIdx=writeIndices(indices, indIdx, off);

				vertIdx=writeVertices(vertices, vertIdx, sliceStart, sliceEnd, side1);
		 		texIdx=writeTexCoords(texcoords, texIdx, startu, midu, tm, bm);
				off+=4;
				indIdx=writeIndices(indices, indIdx, off);
		 	}
		}
	}
	@Override
	protected BoundingBox combineBounds(BoundingBox src, BoundingBox dst) {
		// The bounds come from the endpoints, upVector and endRadius alone; src is ignored.
		dst.reset();
		dst.addCurve(startPos, endPos, upVector, endRadius);
		return dst;
	}
}
