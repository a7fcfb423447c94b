package app.geom3d;

import ads.util.ArrayOps;
import app.math.MathUtil;
import com.nornetor.jmes.math.vec.VecF3D;

public class Triangles {

	/**
	 * Shared scratch vectors: every call overwrites them, so calls must not overlap across
	 * threads, and callers must not hold on to them.
	 */
	private static final VecF3D[] triVerts = new VecF3D[3];
	static {
		for (int i = 0; i < triVerts.length; i ++) {
			triVerts[i] = new VecF3D();
		}
	}
	
	private static final VecF3D boundsMin = new VecF3D();
	private static final VecF3D boundsMax = new VecF3D();
	private static final VecF3D edge1 = new VecF3D();
	private static final VecF3D edge2 = new VecF3D();
	private static final VecF3D tvec = new VecF3D();
	private static final VecF3D pvec = new VecF3D();
	private static final VecF3D qvec = new VecF3D();
	private static final VecF3D hitPnt = new VecF3D();
	private static final float EPSILON = 0.000001f;
	
	/**
	 * Given the length of the three sides of a triangle (a, b and c)
	 * calculate the area of that triangle.
	 * 
	 * @param a One edge of the triangle
	 * @param b The next edge of the triangle
	 * @param c the final edge.
	 * @return The area of a triangle with the given edge lengths.
	 */
	public static float triangleArea(float a, float b, float c) {
		// Heron's formula. For sides 3, 4 and 5, s = 6 and 6*3*2*1 = 36, so the area is 6. Lengths
		// that break the triangle inequality make the product negative and the result NaN.
		float s = (a + b + c) / 2.0f;
		return (float)Math.sqrt(s * (s - a) * (s - b) * (s - c));
	}
	
	public static float triangleAreaFromCoords(float ax, float ay, float bx, float by, float cx, float cy) {
		float bcX = bx - ax;
		float bcY = by - ay;
		float lenBC = (float)Math.sqrt(bcX * bcX + bcY * bcY);
		
		float caX = cx - bx;
		float caY = cy - by;
		float lenCA = (float)Math.sqrt(caX * caX + caY * caY);
		
		float abX = ax - cx;
		float abY = ay - cy;
		float lenAB = (float)Math.sqrt(abX * abX + abY * abY);
		
		// Heron's formula does not depend on side order, so only the three lengths matter. For
		// (0,0), (4,0), (0,3) the lengths are 4, 5 and 3, giving area 6.
		float area = triangleArea(lenBC, lenCA, lenAB);
			
		return area;
	}
	
	public static void randomPointOnTriangle(float ax, float ay, float bx, float by, float cx, float cy, float[] point) {
		
		float r1 = MathUtil.nextUnitFloat();
		float r2 = MathUtil.nextUnitFloat();
		// point = (1 - u)A + u(1 - v)B + uvC with u = sqrt(r1), v = r2
		float sqRt = (float)Math.sqrt(r1);
		float t1 = 1 - sqRt;
		float t2 = (1 - r2) * sqRt;
		float t3 = r2 * sqRt;
		point[0] = t1 * ax + t2 * bx + t3 * cx;
		point[1] = t1 * ay + t2 * by + t3 * cy;
	}
	
	/**
	 * Returns the hit parameter along the ray, or Float.MAX_VALUE if the ray
	 * misses the triangle or meets its back face.
	 */
	public static float rayTriangleIntersect(
			VecF3D v0, VecF3D v1, VecF3D v2, 
			VecF3D rayOrigin, VecF3D rayDirection, 
			VecF3D contactPoint) {
		
		edge1.setDifference(v1, v0);
		edge2.setDifference(v2, v0);
		pvec.setCross(rayDirection, edge2);
		
		// If determinant is near zero, ray lies in plane of triangle 
	
		float det = edge1.dot(pvec);
		
		// Only a lower bound is checked, so a negative det (back face) is rejected along with a
		// near-zero one.
		if (det < EPSILON) {
			return Float.MAX_VALUE;
		}
		
		tvec.setDifference(rayOrigin, v0);
		
		// Calculate U parameter and test bound 
		float u = tvec.dot(pvec);
		// u and v are still scaled by det, so they are compared with det, not 1. This holds
		// because det is positive here.
		if (u < 0.0f || u  > det) {
			return Float.MAX_VALUE;
		}
		
		// Prepare to test V parameter 
		qvec.setCross(tvec, edge1);
		
		// Calculate V parameter and test bound 
		float v = rayDirection.dot(qvec);
		if (v < 0.0f || u + v > det) {
			return Float.MAX_VALUE;
		}
		
		float dist = edge2.dot(qvec);
		// One division, done only after every rejection test has passed. The distance is in
		// multiples of rayDirection's length.
		float invDet = 1.0f / det;
		dist *= invDet;
		u *= invDet;
		v *= invDet;
		
		// record contact point, if one was supplied.
		if (contactPoint != null) {
			// contactPoint = v0 + u*edge1 + v*edge2. It is written on every hit.
			contactPoint.set(v0);
			contactPoint.addScaled(edge1, u);
			contactPoint.addScaled(edge2, v);
		}
		
		return dist;
	}
	
	// Vertex component types: 0 = byte, 1 = short, 4 = float, 66 = int scaled by 1 / 65536
	
	public static float rayMeshIntersect(
			short[] vc, short[] vcounts, Object mv, 
			int mvCount, int componentType, int componentCount, int vertexStride, 
			Object vContacts, 
			Ray3D ray, VecF3D vContactPnt, VecF3D vContactNorm) {
		float k;
		VecF3D tri;
		
		boolean hasZ = componentCount >= 3;
		
		// boundsMin receives the ray origin and boundsMax its direction; they are passed as such
		// to rayTriangleIntersect.
		ray.getOrigin(boundsMin);
		ray.getDirection(boundsMax);
		
		float closestDist = Float.MAX_VALUE;
		
		// -1 means the strip count is taken from vcounts, the indices, or the vertex data, in that
		// order. Without vcounts each strip is 3 vertices, one triangle.
		int numQuads = mvCount;
		if (numQuads == -1) {
			if (vcounts != null) {
				numQuads = vcounts.length; 
			} else if (vc != null) {
				numQuads = vc.length / 3;
			}
		}
		
		int xIndex, zIndex, zIndexP, zIndexC; // vertex indices and their offsets into the vertex data
		int currIndex, prevIndex;  // slots in triVerts: oldest vertex of the current triangle and the slot that takes the next vertex
		boolean currDirForward; // variable to hold direction of triangle creation  forward = true backwards = false
		int qVerts = 1;
		
		
		byte[] byteVerts = null;
		short[] shortVerts = null;
		float[] floatVerts = null;
		int[] packedVerts = null;
		
		// Without counts or indices the number of triangles follows from the vertex data
		if (componentType == 0) {
			byteVerts = (byte[])mv;
			if (numQuads == -1) {
				numQuads = byteVerts.length / vertexStride / 3;
			}
		} else if (componentType == 1) {
			shortVerts = (short[])mv;
			if (numQuads == -1) {
				numQuads = shortVerts.length / vertexStride / 3;
			}
		} else if (componentType == 4) {
			floatVerts = (float[])mv;
			if (numQuads == -1) {
				numQuads = floatVerts.length / vertexStride / 3;
			}
		} else if (componentType == 66) {
			packedVerts = (int[])mv;
			if (numQuads == -1) {
				numQuads = packedVerts.length / vertexStride / 3;
			}
		}
		
		int vci = 0;
		
		for (int i = 0; i < numQuads; i ++) {
			if (vcounts != null) {
				// The & 0xffff reads the count as unsigned. A strip of 5 vertices gives 3
				// triangles. vci keeps running across strips, 2 + qVerts indices each.
				qVerts = (vcounts[i] & 0xffff) - 2;
			}
			
			
			if (vc == null) {
				xIndex = vci ++ ;
				zIndex = vci ++ ;
			} else {
				xIndex = vc[vci ++ ] & 0xffff;
				zIndex = vc[vci ++ ] & 0xffff;
			}
			
			// Load the first two vertices of the strip
			prevIndex = 0;
			currIndex = 1;
			zIndexP = xIndex * vertexStride;
			
			if (componentType == 0) {
				tri = triVerts[currIndex];
				tri.set(
					byteVerts[zIndexP],
					byteVerts[zIndexP + 1],
					hasZ ? byteVerts[zIndexP + 2] : 0.0f
					);
				zIndexP =  zIndex * vertexStride;
				tri = triVerts[Triangles.triVerts.length - 1];
				tri.set(
					byteVerts[zIndexP],
					byteVerts[zIndexP + 1],
					hasZ ? byteVerts[zIndexP + 2] : 0.0f
					);
			} else if (componentType == 1) {
				tri = triVerts[currIndex];
				tri.set(
					shortVerts[zIndexP],
					shortVerts[zIndexP + 1],
					hasZ ? shortVerts[zIndexP + 2] : 0.0f
					);
				zIndexP =  zIndex * vertexStride;
				tri = triVerts[Triangles.triVerts.length - 1];
				tri.set(
					shortVerts[zIndexP],
					shortVerts[zIndexP + 1],
					hasZ ? shortVerts[zIndexP + 2] : 0.0f
					);
			} else if (componentType == 4) {
				tri = triVerts[currIndex];
				tri.set(
					floatVerts[zIndexP],
					floatVerts[zIndexP + 1],
					hasZ ? floatVerts[zIndexP + 2] : 0.0f
					);
				zIndexP =  zIndex * vertexStride;
				tri = triVerts[Triangles.triVerts.length - 1];
				tri.set(
					floatVerts[zIndexP],
					floatVerts[zIndexP + 1],
					hasZ ? floatVerts[zIndexP + 2] : 0.0f
					);
			} else if (componentType == 66) {
				tri = triVerts[currIndex];
				tri.set(
					packedVerts[zIndexP] * 1.5258789e-05F,
					packedVerts[zIndexP + 1] * 1.5258789e-05F,
					hasZ ? packedVerts[zIndexP + 2] * 1.5258789e-05F : 0.0f
					);
				zIndexP =  zIndex * vertexStride;
				tri = triVerts[Triangles.triVerts.length - 1];
				tri.set(
					packedVerts[zIndexP] * 1.5258789e-05F,
					packedVerts[zIndexP + 1] * 1.5258789e-05F,
					hasZ ? packedVerts[zIndexP + 2] * 1.5258789e-05F : 0.0f
					);
			}
			
			for (int j = 0; j < qVerts; j ++) {
				
				// Strip triangles alternate orientation. Swapping two vertices on odd steps keeps
				// one facing, which matters because back faces are culled.
				currDirForward = (j & 1) == 0; // which way should we create the triangle
				
				if (vc == null) {
					zIndex = vci ++ ;
				} else {
					zIndex = vc[vci ++ ] & 0xffff;
				}
	
				zIndexC = zIndex * vertexStride;
				
				// The new vertex goes into the slot of the vertex dropped from the strip
				if (componentType == 0) {
					triVerts[prevIndex].set(
						byteVerts[zIndexC],
						byteVerts[zIndexC + 1],
						hasZ ? byteVerts[zIndexC + 2] : 0.0f
						);
				} else if (componentType == 1) {
					triVerts[prevIndex].set(
						shortVerts[zIndexC],
						shortVerts[zIndexC + 1],
						hasZ ? shortVerts[zIndexC + 2] : 0.0f
						);
				} else if (componentType == 4) {
					triVerts[prevIndex].set(
						floatVerts[zIndexC],
						floatVerts[zIndexC + 1],
						hasZ ? floatVerts[zIndexC + 2] : 0.0f
						);
				} else if (componentType == 66) {
					triVerts[prevIndex].set(
						packedVerts[zIndexC] * 1.5258789e-05F,
						packedVerts[zIndexC + 1] * 1.5258789e-05F,
						hasZ ? packedVerts[zIndexC + 2] * 1.5258789e-05F : 0.0f
						);
				}
				
				// Call the ray vs. triangle intersection routine for the current triangle the index is modified by the currDirForward
				if (currDirForward) {
					// 3 - currIndex - prevIndex is the remaining slot, since 0 + 1 + 2 = 3. For
					// example, curr 1 and prev 0 give slot 2.
					k = Triangles.rayTriangleIntersect(
						triVerts[currIndex], 
						triVerts[Triangles.triVerts.length - currIndex - prevIndex],
						triVerts[prevIndex],
						boundsMin, boundsMax, hitPnt);
				} else {
					k = Triangles.rayTriangleIntersect(
						triVerts[currIndex], 
						triVerts[prevIndex],
						triVerts[Triangles.triVerts.length - currIndex - prevIndex],
						boundsMin, boundsMax, hitPnt);
				}
				
				// Keep the nearest hit
				if (k < closestDist) {
					closestDist = k;
					if (vContactPnt != null) {
						vContactPnt.set(hitPnt);
					}
					if (vContactNorm != null && vContacts != null) {
						if (vContacts instanceof byte[]) {
							// Normals share the vertex stride and come from the strip's newest
							// vertex.
							vContactNorm.setFromBytes((byte[])vContacts, zIndexC);
						} else {
							vContactNorm.setFromShorts((short[])vContacts, zIndexC);
						}
					}
				}
				
				// prevIndex cycles 0, 1, 2; currIndex becomes the oldest vertex after the next
				// load.
				if (prevIndex == 0) {
					prevIndex = 1;
					currIndex = 2;
				} else if (prevIndex == 1) {
					prevIndex = 2;
					currIndex = 0;
				} else {
					prevIndex = 0;
					currIndex = 1;
				}
			}
		}

		return closestDist;
	}
	
	public static void flipWinding(short[] indices) {
		int length = indices.length;
		// Swapping the first two indices of each triple reverses its winding: (0,1,2) becomes
		// (1,0,2). The length must be a multiple of 3.
		for (int i = 0; i < length; i += 3) {
			short i0 = indices[i];
			indices[i] = indices[i + 1];
			indices[i + 1] = i0;
		}
	}
	
	public static void flipWindingWithUvs(short[] indices, float[] uvs) {
		flipWinding(indices);
		// Null uvs skip only this step.
		if (uvs != null) {
			ArrayOps.negateFloats(uvs, 0, uvs.length);
		}
	}
}
