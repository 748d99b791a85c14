package com.webank.facelight.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlurHelper {


    /**
     * Returns a new bitmap 0.4 times the input size, e.g. 1000x500 becomes 400x200. The input
     * bitmap is not modified.
     */
    public static Bitmap blurBitmap(Context context,Bitmap mBitmap) {
        //Scale the bitmap down and create the output bitmap from the scaled one
        int scaledWidth = Math.round(mBitmap.getWidth() * 0.4f);
        int scaledHeight = Math.round(mBitmap.getHeight() * 0.4f);
        // Scaling down first makes the blur cheaper and stronger relative to the image. An edge of
        // 1 pixel rounds to 0, and createScaledBitmap throws for a zero size.
        mBitmap = Bitmap.createScaledBitmap(mBitmap, scaledWidth, scaledHeight, false);
        Bitmap outputBitmap = Bitmap.createBitmap(mBitmap);
        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(context);
        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, mBitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);
        //Set the radius of the blur
        blurScript.setRadius(10f);
        //Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outputBitmap);
        //Release the native allocations, script and context of this call
        allIn.destroy();
        allOut.destroy();
        blurScript.destroy();
        rs.destroy();
        return outputBitmap;
    }

}
