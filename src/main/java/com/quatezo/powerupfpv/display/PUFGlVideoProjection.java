package com.quatezo.powerupfpv.display;

import android.util.Log;

import com.quatezo.ogl.CwcGlTexturedObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Curved mesh: a half cylinder from x = -1 to 1, pushed back in z by mZRadius, for the video
 * texture.
 */
public class PUFGlVideoProjection extends CwcGlTexturedObject {

    static final String TAG = "GLCockpit";
    static final int INDEX_PER_TRIANGLE = 3;

    private float mMaxY = 1.0f;
    private float mMinY = -1.0f;
    private float mZRadius = 0.4f; // @> 0 output image linear

    int mStepsCountXAxis = 180;
    int mStepsCountYAxis = 12;

    public PUFGlVideoProjection() {
    }

    public void setZRadius(float finalRadius) {
        mZRadius = finalRadius;
    }

    protected void createBuffers() {

        // Half circle, from PI down to 0
        double angleIncrement =  Math.PI / mStepsCountXAxis;

        float verticesFloat[] = new float[(mStepsCountXAxis+1)*(mStepsCountYAxis+1)*3];
        int vertexFloatCount = 0;
        int verticesYCount = 0;

        float vertexLineYIncrement= (mMaxY-mMinY)/mStepsCountYAxis;
        // Stepping a double down by PI/180 drifts from 0 by rounding, so the bound sits half a step
        // below 0 to keep the last column; the index loop relies on the count actually reached.
        for (double i=Math.PI; i>=-angleIncrement/2; i-=angleIncrement) {
            verticesYCount = 0;

            float x = (float)Math.cos(i);
            // z runs from -2*mZRadius at the edges to -3*mZRadius in the middle; with 0.4 that is
            // -0.8 to -1.2.
            float z = ((float)Math.sin(i)+ 2)*(-mZRadius);
            // The bound sits half a step above mMaxY, so the float steps give all 13 rows, y = 1.0
            // included.
            for (float j=mMinY; j<mMaxY+vertexLineYIncrement/2; j+=vertexLineYIncrement) {
                verticesFloat[vertexFloatCount++] = x;
                verticesFloat[vertexFloatCount++] = j;
                verticesFloat[vertexFloatCount++] = z;

                verticesYCount++;
            }
        }

        // The size is at least the six indices per quad that are written, since the first row of
        // each column is skipped.
        final int maxIndexCount = (vertexFloatCount-verticesYCount)*2*INDEX_PER_TRIANGLE;
        short indexDataShort[] = new short[maxIndexCount];
        int vertexCount = vertexFloatCount/3;
        int indexDataCount = 0;
        // Indices are short, so there must be no more than 32767 vertices; 181*13 vertices fit.
        for (short i=0; i<vertexCount-verticesYCount;i++) {
            // @> H TRIANGLES
            if ( (i%verticesYCount) == 0 )
            {
                continue;
            }
            indexDataShort[indexDataCount++]=i;indexDataShort[indexDataCount++]=(short)(i-1);indexDataShort[indexDataCount++]=(short)(i+verticesYCount);
            indexDataShort[indexDataCount++]=(short)(i-1);indexDataShort[indexDataCount++]=(short)(i-1+verticesYCount);indexDataShort[indexDataCount++]=(short)(i+verticesYCount);
        }

        // (# of coordinate values * 4 bytes per float)
        ByteBuffer bbVertex = ByteBuffer.allocateDirect(vertexFloatCount * 4);
        bbVertex.order(ByteOrder.nativeOrder());
        mVertexBuffer = bbVertex.asFloatBuffer();
        mVertexBuffer.put(verticesFloat, 0, vertexFloatCount);

        ByteBuffer dlb = ByteBuffer.allocateDirect(indexDataCount * 2);
        dlb.order(ByteOrder.nativeOrder());
        mIndexBuffer = dlb.asShortBuffer();
        mIndexBuffer.put(indexDataShort, 0, indexDataCount);

        mVertexStride = mVertexSizeInFloats * 4; // 4 bytes per float

        ((Buffer) mIndexBuffer).position(0);
        ((Buffer) mVertexBuffer).position(0);


        // This check compares against the float count, not the vertex count, so it only catches
        // gross overflow.
        for (int i=0; i<indexDataCount;i++) {
            if (indexDataShort[i] >= vertexFloatCount || indexDataShort[i] < 0) {
                Log.w(TAG, "*** index points to an invalid vertex, index = "+indexDataShort[i]);
            }
        }
    }
}
