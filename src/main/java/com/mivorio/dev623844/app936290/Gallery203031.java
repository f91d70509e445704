/*
 * Shows the app's bundled asset photos in a RecyclerView grid (or list), with cell size worked out
 * from the display, and opens a content activity at the tapped position. A long press opens a
 * context menu with set-as-wallpaper and share actions. Setting the wallpaper first obtains
 * storage write permission, then copies the asset into a public Pictures subfolder and finds or
 * creates its MediaStore row. It then offers an ATTACH_DATA chooser, falling back to
 * WallpaperManager when no handler exists. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast when a wallpaper change arrives while wallpaperPending is set.
 * pendingItemPosition carries the chosen photo across the asynchronous permission request.
 */
package com.mivorio.dev623844.app936290;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements OnPhotoClickListener so each PhotoViewHolder can route taps back to openPhoto on this
 * activity.
 */
public class Gallery203031 extends MivorioActivity implements OnPhotoClickListener {
    /**
     * Created in onCreate only when the layout has a recycler view; otherwise it stays null.
     */
    PhotoAdapter adapter;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Evaluated once when the class loads and shared with the static nested holder; it gates the
     * wallpaper menu entry, its handler and setAsWallpaper.
     */
    private static boolean wallpaperEnabled = !VersionSupport.isWallpaperRestricted();
    private static boolean shareEnabled = true;

    /**
     * Set to 2 before any permission request; the rationale dialog's OK button reads it, and 2 is
     * the code onRequestPermissionsResult handles.
     */
    int pendingRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any wallpaper can be set from this screen, so the success toast is
        // never missed; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // Fetched only while the field still holds its initial -1.
        if (photoIndex == -1)
            photoIndex = ContentIndexer.getIndex(this);

        setupActivity();

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Worked example for a 1000x1920 display: min(333, 640) gives a first column width of
            // 333.
            colWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Continuing the example: 1000 / 333 truncates to 3 columns.
            colCount = display.getWidth() / colWidth;

            // Rounds the column count up: 3 < 1000 / 333.0 (about 3.003), so the count becomes 4.
            // On a 1080-wide display, 1080 / 360 is exact and the count stays 3.
            if (colCount < ((double)display.getWidth() / colWidth))
                colCount++;

            // Spreads the width evenly over the final count (1000 / 4 = 250), so cells are never
            // wider than the first estimate; any integer remainder is left unused.
            colWidth = display.getWidth() / colCount;

            // Lay out the contents of the activity.
            recyclerView.setHasFixedSize(true);

            // layoutType is fixed at 1 here, so the grid is used; any other value falls back to a
            // vertical list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, colCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // colWidth becomes the thumbnail size, so each thumbnail is a colWidth square.
            adapter = new PhotoAdapter(this, colWidth, this);
            if (layoutType == 1) {
                // Spacing is only added between grid cells, not in list mode.
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The same banner is shown again whenever loadAds runs.
        AdLoader.showBanner(this, adLayout, AdPlacement.Type.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, which happens unconditionally, so the receiver
        // is always registered by this point.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private Uri saveImageToGallery(int relativePosition, boolean isWallpaper) {
        String relativeImagePath;
        Uri uri = null;

        relativeImagePath = getImagePath(relativePosition);

        if (relativeImagePath != "") {
            Uri imageUri = Uri.parse(relativeImagePath);

            if (imageUri != null) {
                String lastPathSegment = imageUri.getLastPathSegment();
                // Keeps everything from the last dot, dot included: "photo.jpg" gives ".jpg".
                String fileExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String directoryName;

                String baseFilename = "image";

                // The only caller passes wallpaperEnabled, which is true whenever it gets here, so
                // files are named "wallpaper" plus the asset's extension, for example
                // "wallpaper.png".
                if (isWallpaper) {
                    baseFilename = "wallpaper";
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        fileExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    }
                    else {
                        fileExt = ".jpg";
                    }
                } else {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        baseFilename = lastPathSegment;
                    }
                    else {
                        fileExt = ".jpg";
                    }
                }

                // The public Pictures directory API exists from API 8 on; older devices get the
                // same layout built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                  directoryName = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES) + File.separator + "Motocross Wallpaper";
                } else {
                  directoryName = android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Motocross Wallpaper";
                }

                File directory = new File(directoryName);
                // Creates the folder and any missing parents on first use.
                if (!directory.exists())
                    directory.mkdirs();

                directoryName = directory.getAbsolutePath();

                if (directoryName != null) {
                    directoryName = uniqueFilePath(directoryName, baseFilename, fileExt);
                }

                if (directoryName != null) {
                    uri = Uri.parse(directoryName);
                    if (uri != null) {
                        File path = new File(uri.getPath());

                        if (path != null) {
                            try {
                                // AssetManager.openFd only works for assets stored uncompressed in
                                // the APK; otherwise it throws, and the user is told the wallpaper
                                // could not be set.
                                copyAssetToFile(getResources().getAssets().openFd(relativeImagePath), path);
                                // The scan runs asynchronously, so the MediaStore query in
                                // setAsWallpaper may not find the row yet; that case is covered
                                // there by inserting one.
                                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);

                                sendBroadcast(mediaScannerIntent);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }

        return uri;
    }

    private static String uniqueFilePath(String prefix, String baseFilename, String fileExt) {
        String filename = baseFilename + fileExt;

        File f = new File(prefix, filename);
        int index = 0;

        while(f.exists()) {
            index++;
            filename = baseFilename + index + fileExt;
            f = new File(prefix, filename);
        }

        return "file://" + prefix + File.separator + filename;
    }

    /**
     * Streams the asset into dest in 8 KB chunks and closes both streams in finally. Any
     * IOException is printed and rethrown so saveImageToGallery can show its failure toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            while (true) {
                // read may fill less than the buffer, so only the returned count is written; -1
                // marks the end of the asset.
                int bytes = in.read(buffer);
                if (bytes == -1)
                    break;

                out.write(buffer, 0, bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Looks up the file name for a position in Gallery203031_photo_files and prefixes the
     * gallery's asset folder. Positions come from the adapter, which lists
     * Gallery203031_photo_index_files, so the two arrays must stay index-aligned. An out-of-range
     * position throws ArrayIndexOutOfBoundsException.
     */
    private String getImagePath(int relativePosition) {
        String relativeResult;
        String result = "";

        String[] files = getResources().getStringArray(R.array.Gallery203031_photo_files);
        relativeResult = files[relativePosition];

        if (relativeResult != "") {
            result = "Gallery203031/gallery_936290_623844_203031/" + relativeResult;
        }

        return result;
    }

    /**
     * Puts the photo in a MediaStore row and offers a "set as" chooser for it; when nothing
     * handles the chooser it uses the fallback or sets the wallpaper directly from the asset
     * stream. Must be called only after storage write permission is granted, because it writes to
     * public storage.
     */
    private void setAsWallpaper(int relativePosition) {
        if (wallpaperEnabled) {
            // The else branch below covers exactly the complement of this test: API below 9 and no
            // set-as support.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAs()) {
                if (wallpaperEnabled) {
                    String relativeImagePath = getImagePath(relativePosition);

                    if (relativeImagePath != "") {
                        // The asset is copied out first because the chooser receives a MediaStore
                        // content URI, not an asset path.
                        Uri uri = saveImageToGallery(relativePosition, wallpaperEnabled);
                        File imageFile = new File(uri.getPath());

                        String imagePath = imageFile.getAbsolutePath();
                        ContentResolver resolver = this.getContentResolver();
                        // Finds the MediaStore row whose DATA column equals the copied file's
                        // absolute path.
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{imagePath},
                                null);

                        Uri contentUri = null;
                        if ((cursor != null) && cursor.moveToFirst()) {
                            // Builds a content URI from the row id; id 42 gives
                            // EXTERNAL_CONTENT_URI followed by "/42".
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, imagePath);

                            // With no row yet but the file on disk, a row holding just the path is
                            // inserted, and the insert returns its content URI.
                            contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (contentUri != null) {
                            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                            setAsIntent.setDataAndType(contentUri, "image/*");
                            setAsIntent.putExtra("mimeType", "image/*");
                            // Lets whichever app the user picks read and write the content URI.
                            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start as its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getString(R.string.Gallery203031_activity_title);
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // No activity can handle "set as": use the fallback or set the wallpaper directly.
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                    return;
                                }
                                try {
                                    if (relativeImagePath != "") {
                                        try {
                                            // Raised before setStream so the wallpaper-changed
                                            // broadcast triggers the success toast; cleared again
                                            // on an IOException.
                                            wallpaperPending = true;
                                            InputStream ins = getResources().getAssets().open(relativeImagePath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(ins);
                                            } finally {
                                                ins.close();
                                            }
                                            getString(R.string.Gallery203031_activity_title);
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, com.mivorio.dev623844.app936290.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e1) {
                                }
                            }
                        }
                    }
                }
            }
            else {
                // No "set as" support on this platform: set the wallpaper directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs()) {
                    String relativeImagePath = getImagePath(relativePosition);

                    if (relativeImagePath != "") {
                        try {
                            WallpaperManager wm;
                            wm = WallpaperManager.getInstance(this);

                            InputStream ins = null;
                            ins = getResources().getAssets().open(relativeImagePath);
                            wallpaperPending = true;
                            try {
                                wm.setStream(ins);
                            } finally {
                                ins.close();
                            }

                            getString(R.string.Gallery203031_activity_title);
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, com.mivorio.dev623844.app936290.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position, which onCreateContextMenu passes as the id in
        // menu.add.
        int position = item.getItemId();

        // A holder with no adapter position gives RecyclerView's NO_POSITION; such items go to the
        // superclass.
        if (position != RecyclerView.NO_POSITION) {
            // Group 1 is set-as-wallpaper and group 3 is share, as added in onCreateContextMenu;
            // group 2 is consumed without action.
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        pendingRequestCode = 2;
                        // Saved before the possibly asynchronous permission flow;
                        // onRequestPermissionsResult reads it back to know which photo to use.
                        pendingItemPosition = position;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user; the permission is requested
                                // again once the user confirms the dialog.
                                String permissionMessage = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the OK button requests the permission; Cancel
                                        // dismisses the dialog and no wallpaper is set.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery203031.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                                builder.setMessage(permissionMessage)
                                        .setPositiveButton(android.R.string.ok, buttonListener)
                                        .setNegativeButton(android.R.string.cancel, buttonListener)
                                        .create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);

                            }
                        } else {
                            // Permission is already held, so the wallpaper is set at once.
                            setAsWallpaper(pendingItemPosition);
                        }
                    }
                    return true;
                }
                case 2: {
                    return true;
                }
                case 3: {
                    if (shareEnabled) {
                        Intent intent = null;

                        if (shareEnabled) {
                            String relativeImagePath;

                            // Shares through the app's own content provider: the URI is the
                            // provider authority followed by the asset path, wrapped in a chooser.
                            // With no path, no intent is started.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            relativeImagePath = getImagePath(position);

                            if (relativeImagePath != "") {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623844.app936290.provider.FileAssetProvider/" + relativeImagePath));

                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                }
            }
        }

        // Unhandled groups and NO_POSITION items go to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty grantResults array, which means the request was interrupted, is treated
                // like a denial, and nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemPosition);
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the success toast only while this activity has flagged a wallpaper set, then clears
     * the flag, so later wallpaper changes do not toast. It reads the outer activity's field, so
     * it is an inner, non-static class.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, com.mivorio.dev623844.app936290.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * True between a WallpaperManager.setStream call and either its failure or the next
     * wallpaper-changed broadcast.
     */
    private boolean wallpaperPending = false;
    private int unusedIndex = -1;
    int photoIndex = -1;
    /**
     * Position of the photo chosen for the wallpaper, kept across the permission request.
     */
    private int pendingItemPosition;
    private int colWidth = 0;
    private int colCount = 0;
    // 0: list, 1: grid
    private int layoutType = 1;

    /**
     * Opens the content screen at the given photo position.
     */

    @Override
    public final void openPhoto(int position) {
        // Loads the content activity class by name and launches it through Navigator with
        // CLEAR_TOP and the position in "index_position". If the class is missing, the tap does
        // nothing. A NO_POSITION value from the holder is passed on unchanged.
        Class indexGalleryContentActivityClass;

        try {
            indexGalleryContentActivityClass = Class.forName("com.mivorio.dev623844.app936290.Gallery203031_Content");

            Intent i = new Intent(this, indexGalleryContentActivityClass);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);

            Navigator.start(this, i);
        } catch (ClassNotFoundException e) {

        }
    }

    @Override
    protected final boolean usesAdLayout() { return false; }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getTitleText() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery203031_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Delegates to the shared static helper.
        return adHelper.isAdEnabled(this, "none");
    }

    @Override
    protected final void setLayout(){
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void loadAds() {
        // Reattaches the content banner after the superclass loads ads.
        super.loadAds();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.showBanner(this, adLayout, AdPlacement.Type.CONTENT);
    }

    /**
     * A single static helper shared by every instance of this activity.
     */
    private static MivorioActivity.SharedPrefsHelper adHelper = new MivorioActivity.SharedPrefsHelper();

    /**
     * Reads the photo file names once, at construction; the item count is that array's length, and
     * each row binds to one asset thumbnail.
     */
    public final static class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageLoader = null;
        private int thumbnailSize;
        String[] photoFiles;
        int fileArrayId = R.array.Gallery203031_photo_index_files;
        Resources resources;
        private OnPhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, OnPhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(fileArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            PhotoViewHolder holder = (PhotoViewHolder)viewHolder;

            if (holder != null) {
                if ((holder.thumbnail != null)) {
                    // Builds the same asset path getImagePath produces, but from the index file
                    // list.
                    String relativeResult = "Gallery203031/gallery_936290_623844_203031/" + this.photoFiles[i];

                    ImageLoadTask task = new ImageLoadTask(holder.thumbnail, relativeResult);
                    // The tag is set before the cache lookup and cleared only on a cache hit. On a
                    // miss, the view keeps the path tag, and the ImageLoadTask given to
                    // getDrawable targets the same view and path.
                    holder.thumbnail.setTag(relativeResult);
                    BitmapDrawable cachedImage = imageLoader.getDrawable(relativeResult, task);
                    if (cachedImage != null) {
                        holder.thumbnail.setImageDrawable(cachedImage);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(itemView, thumbnailSize, this.clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private OnPhotoClickListener clickListener;

            /**
             * Each thumbnail is sized to a size-by-size square. The context menu listener is
             * registered only when at least one of its actions is enabled.
             */
            public PhotoViewHolder(View view, int size, OnPhotoClickListener listener) {
                super(view);
                this.clickListener = listener;
                view.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = view.findViewById(R.id.thumbnail);

                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be NO_POSITION while the adapter is updating; the
                    // value is passed to openPhoto as is.
                    int position = getAdapterPosition();
                    clickListener.openPhoto(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Encodes the position as the item id and the action as the group id;
                // onContextItemSelected decodes both.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Created during instance initialisation, so it exists before onCreate registers it.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
}
