package com.zalvolor.picviewer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

//!!**--------------------------------------------------------------------------------------
//!! Adapter used to load images with picasso and show detail
//!! This is used to go to the second activity "ZoomageActivity" to zoom into larger view
//!!**--------------------------------------------------------------------------------------
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private Context context;
    private ArrayList<CreateList> galleryList;
    /**
     * Static, so it is shared by every adapter. The click handler sets it before an asynchronous
     * load, and the load callback reads it later in bringUpZoom.
     */
    public static int myPos = 0;
    public static String fullTitle = "";
    public String myInfo = "";
    public int bmWidth = 0;
    public int bmHeight = 0;
    public String myTitle = "";
    boolean showDims = true;
    public String TAG = "MyAdapter";
    String fullFilePath = "";
    boolean isAnimatedGif = false;
    String myNormalizedTitle = "";
    int NormalizedTitleSize = 10;
    /**
     * Static nanoTime stamp. showDetailInfo sets it and bringUpZoom reads it, so it spans the
     * full-size load.
     */
    static double startTime;  // timer

    public MyAdapter(Context context, ArrayList<CreateList> galleryList) {
        this.galleryList = galleryList;
        this.context = context;
    }

    public void setInitPos(int aPos) {
        myPos = aPos;
    }

    /**
     * A match means toFind contains the entry's full title as a substring, and the first such
     * entry wins. Returns 0 when nothing matches, which looks the same as a match at position 0.
     */
    public int getPositionInGalleryList(String toFind) {
        int retVal = 0;
        for (int i = 0; i < galleryList.size(); i++) {
            if (toFind.contains(galleryList.get(i).getImage_full_title())) {
                if( MainActivity.debugIt) Log.i(TAG, "found ["+toFind+"] at position ["+i+"]");
                return i;
            }
        }
        return retVal;
    }

    public ArrayList<CreateList> getGalleryList() { return galleryList; }

    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_layout, parent, false);
        return new MyAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyAdapter.ViewHolder holder, final int position) {

        holder.title.setText(galleryList.get(position).getImage_title());
        if( MainActivity.useResourceDemoList ) {
            ZoomageView.getPicasso(context)
                    .load(galleryList.get(position).getImage_ID())
                    .resize(260,140)
                    .into(holder.img);
        } else {    // load from photo directory
            // Uses the same index into MainActivity.photoResultList, so that list must follow
            // galleryList's order and be at least as long.
            File photo = MainActivity.photoResultList.get(position);
            Uri photoUri = Uri.fromFile(photo);
            // A width of 0 lets Picasso keep the aspect ratio while scaling to 140 px high.
            ZoomageView.getPicasso(context).load(photoUri)
                    .resize(0,140)
                    .into(holder.img);
        }

        holder.img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // These statics must be set before the load starts, because the target's callback
                // reads them once the bitmap arrives.
                myPos = position; // set position of this instance we clicked on
                fullTitle = galleryList.get(position).getImage_full_title();
                showDetailInfo(galleryList.get(position).getImage_title(), position);
            }

        });
    }

    /**
     * Kept as a field because Picasso holds targets weakly, and a local target could be collected
     * before the load finishes. One shared target serves every click.
     */
    public Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // myNormalizedTitle is only assigned in this branch. When showDims is false it keeps
            // its previous value.
            if( showDims ) {
                bmWidth = bitmap.getWidth();
                bmHeight = bitmap.getHeight();
                // For example, a title "cat.jpg" with a 800x600 bitmap gives "cat.jpg (800x600)".
                myInfo = myTitle + " (" + bmWidth + "x" + bmHeight + ")";
                myNormalizedTitle = myTitle + " (" + bmWidth + "x" + bmHeight + ")";
            } else {
                myInfo = myTitle;
            }
            if ( MainActivity.debugIt ) Log.i(TAG, "The image was obtained correctly for ["+myPos+"]: "+myInfo+ " Bitmap Dimensions: "+bmWidth +"x"+bmHeight+" fullTitle: ["+fullTitle+"]" );
            // use the picasso info to convert info to bitmap to find width and height
            //fullTitle also is already set from static plus the width and height are extracted from bitmap

            bringUpZoom();  // this calls the second activity to view and work with the image

        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // On failure it only logs, and the zoom activity is not started.
            Log.e(TAG,"The image was not obtained");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            if( MainActivity.debugIt ) Log.i(TAG,"Getting ready to get the image");
        }
    };

    //Broken out, so we can send intent to activity loading the image at this position
    public void bringUpZoom() {
        Intent intent = new Intent(context , ZoomageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // optimization so go to previous activity if there...
        // Required when context is not an Activity, because startActivity from a non-Activity
        // context needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both galleryList lookups use the static myPos set at click time, not the bound position.
        intent.putExtra("id",galleryList.get(myPos).getImage_ID());
        intent.putExtra("title",myNormalizedTitle);
        intent.putExtra("pos",myPos);
        intent.putExtra("width",bmWidth);
        intent.putExtra("height",bmHeight);
        intent.putExtra("path",galleryList.get(myPos).getImage_path());
        intent.putExtra("rotate",(bmWidth > bmHeight));
        // Measures from the click in showDetailInfo to here, which covers the full-size decode.
        showTime("with picasso ["+MyAdapter.myPos+"] ",startTime, true); // <-- show time it took to load with picasso
        context.startActivity(intent);
    }
    // getters/setters
    public void setMyInfo(String aInfo) { myInfo = aInfo; }
    public String getMyInfo(){ return myInfo; }

    public boolean isAnimatedGifFile(String path) {
        boolean retVal = false;
        try {
            File f = new File(path);
            // to-do, look at file content and see if really animated gif
            Log.i(TAG,"Animated: "+retVal);
        } catch(Exception ie) {
            ie.printStackTrace();
        }
        return retVal;
    }

    /**
     * If the last dot is at index 10 or later, keeps the first 10 chars plus ".." plus the
     * extension. "holiday_photo_2.jpg" becomes "holiday_ph..jpg". A name with no dot (index -1) or
     * an earlier dot is returned unchanged, whatever its length.
     */
    public String normalizeTitle(String strTitle) {
        StringBuffer retVal = new StringBuffer();

        int pos = strTitle.lastIndexOf(".");
        if (pos >= NormalizedTitleSize) {
            String strExt = strTitle.substring(pos+1, strTitle.length());
            retVal.append(strTitle.substring(0, NormalizedTitleSize) + ".." + strExt);
        } else {
            retVal.append(strTitle);
        }
        return retVal.toString();
    }

    // helpers for screen size args
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    // this is where we load the photo detail first and get the image and bitmap info for that image
    public void showDetailInfo(String title , int pos){
        myTitle = title;

        // Nanoseconds. showTime divides the difference by 1e9.
        startTime = System.nanoTime();  // starting timer! (for nanosec resolution)

        if( MainActivity.useResourceDemoList ) {
            if( MainActivity.debugIt ) Log.i(TAG, "load detail from resource: " + galleryList.get(pos).getImage_ID());
            // There is no resize here, so the bitmap reaching the target carries the image's own
            // dimensions, which are used for the title and extras.
            ZoomageView.getPicasso(context).load(galleryList.get(pos).getImage_ID())
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)   // skip MemoryCache and Disk Cache
                    .into(target);
        } else {
            File photo = MainActivity.photoResultList.get(pos);
            fullFilePath = photo.getAbsolutePath();
            Uri photoUri = Uri.fromFile(photo);
            if ( MainActivity.debugIt ) Log.i(TAG, "load detail from uri: " + photoUri.getPath());
            ZoomageView.getPicasso(context).load(photoUri)
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)   // skip MemoryCache and Disk Cache
                    .into(target);
        }
    }
    // utility method to give timings
    public void showTime(String tstr, double startTime, boolean showStatus) {
        // Let's find the time it took to run!!
        final double endTime = System.nanoTime();
        // For example, 250,000,000 ns elapsed gives 0.25 sec.
        double difference = (endTime-startTime)/1e9; // to show in seconds
        System.out.println("\n****Timings-->"+tstr+": "+ difference+" sec.\n");
        if( showStatus) {
            // fullTitle is the static set by the last click.
            Toast.makeText(context, fullTitle +"\nWxH: ("+bmWidth+"x"+bmHeight+")\nload time: "+difference +"s.", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public int getItemCount() {
        // The count comes from galleryList only. In file mode, photoResultList must have at least
        // this many entries.
        return galleryList.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    // for now this is a lable (ie. title) and image view
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView img;
        View thisView;

        public ViewHolder(View itemView) {
            super(itemView);
            thisView = itemView;
            title = (TextView)itemView.findViewById(R.id.title);
            img = (ImageView)itemView.findViewById(R.id.img);
        }
    }

}
