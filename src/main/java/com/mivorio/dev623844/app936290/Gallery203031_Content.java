/*
 * Pages through photos bundled as app assets, whose file names, titles and captions come from
 * three parallel string arrays, and lets the user toggle captions, share a photo or set it as
 * wallpaper. PhotoPagerAdapter builds a PhotoViewerFragment for each page and keeps weak
 * references by position, so page callbacks and the captions menu item can push captionVisible to
 * live pages through setFragmentCaptions. Wallpaper requests first pass a storage-write permission
 * check. The asset is then copied into public Pictures storage and given a MediaStore row before
 * an attach-data chooser opens, with WallpaperManager.setStream as a fallback. The
 * wallpaperPending flag is shared between the setStream paths and a receiver that is registered in
 * onCreate and unregistered in onDestroy. That receiver turns the system's wallpaper-changed
 * broadcast into a success toast.
 */
package com.mivorio.dev623844.app936290;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that pages through the gallery's bundled photos, with a caption toggle, sharing and
 * set-as-wallpaper. onCreate registers it as the pager's page-change listener, so the
 * onPageScrollStateChanged, onPageScrolled and onPageSelected overrides below receive the pager's
 * callbacks.
 */
public class Gallery203031_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one helper; shouldShowAds asks it with the
     * key "none".
     */
    private static final MivorioActivity.SharedPrefsHelper adHelper = new MivorioActivity.SharedPrefsHelper();
    PhotoViewPager viewPager;
    PhotoPagerAdapter adapter;
    int photoIndex = -1;

    /**
     * Request code read by the rationale dialog's OK handler; applyWallpaperWithPermission sets it
     * to 2 before any dialog can show, matching the code onRequestPermissionsResult handles.
     */
    private int pendingRequestCode;
    /**
     * One receiver per activity instance. It must stay registered exactly from onCreate to
     * onDestroy, because unregisterReceiver on a receiver that is not registered throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
    /**
     * Set true just before WallpaperManager.setStream and cleared on IOException or by the
     * receiver's toast. The ATTACH_DATA chooser path never sets it.
     */
    private boolean wallpaperPending = false;
    /**
     * Obtained in onCreate and passed to every fragment that getItem creates, so it must be set
     * before the adapter builds any page.
     */
    private ImageCache imageCache = null;
    /**
     * Gates every set-as-wallpaper menu entry and the wallpaper flow. It is false when VersionSupport
     * reports wallpaper as restricted.
     */
    private boolean wallpaperEnabled = !VersionSupport.isWallpaperRestricted();
    /**
     * Fixed true here; gates the share options item, the share context entry and
     * createShareIntent.
     */
    private boolean shareEnabled = true;
    /**
     * Fixed true here; when false, onCreateOptionsMenu removes the captions item.
     */
    private boolean captionsEnabled = true;
    /**
     * Holds the caption visibility. It starts from captionsEnabled (true) and is saved and restored
     * under "CaptionState".
     */
    private boolean captionVisible = captionsEnabled;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean openAtIndexPosition = true;

    // Appends a counter starting at 1 until the file name is free.
    private static String uniqueFilePath(final String baseDir, final String prefix, final String extension) {
        // Example: prefix "wallpaper" and extension ".jpg" try wallpaper.jpg, then wallpaper1.jpg,
        // wallpaper2.jpg, and so on, returning the first name that does not exist.
        String fileName = prefix + extension;
        File file = new File(baseDir, fileName);
        for (int i = 1; file.exists(); i++) {
            fileName = prefix + i + extension;
            file = new File(baseDir, fileName);
        }
        return "file://" + baseDir + File.separator + fileName;
    }

    /**
     * Indexes outside 0..getCount()-1 are ignored; onPageScrolled on the last page passes position
     * + 1 == getCount(). For a live page, instantiateItem returns the existing fragment and
     * refreshes its weak reference. For a page with no fragment yet, a new one is built through
     * getItem.
     */
    private void setFragmentCaptions(final int fragmentIndex, final boolean showCaption, final boolean changed) {
        if (fragmentIndex >= 0 && fragmentIndex < this.adapter.getCount()) {
            final PhotoViewerFragment viewer = (PhotoViewerFragment)this.adapter.instantiateItem(this.viewPager, fragmentIndex);
            if (viewer != null) {
                viewer.setCaptionVisible(showCaption, changed);
            }
        }
    }

    /**
     * Streams the asset in 8 KB chunks until read returns -1. Any IOException is logged and
     * rethrown, so saveImageToGallery can show its failure toast. Closing happens in finally, on
     * both success and failure.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFile, final File toFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(toFile));
            while (true) {
                final int count = in.read(buf);
                if (count == -1) {
                    break;
                }
                out.write(buf, 0, count);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri saveImageToGallery(final int index, final boolean isWallpaper) {
        Uri uri = null;
        String assetPath = this.getPhotoAssetPath(index);
        File wallpaperFile = null;
        if (assetPath != "") {
            uri = Uri.parse(assetPath);
            if (uri != null) {
                String baseFileName = uri.getLastPathSegment();
                // The extension keeps its leading dot and comes from the last '.', so "a.b.jpg"
                // gives ".jpg".
                String fileNameExtension = baseFileName.substring(baseFileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (baseFileName != null && !"".equals(baseFileName)) {
                        fileNameExtension = baseFileName.substring(baseFileName.lastIndexOf("."));
                        baseFileName = "wallpaper";
                    } else {
                        baseFileName = "wallpaper";
                        fileNameExtension = ".jpg";
                    }
                } else if (baseFileName == null || "".equals(baseFileName)) {
                    baseFileName = "image";
                    fileNameExtension = ".jpg";
                }
                File dir;
                // From API 8 the platform's public Pictures directory is used; older builds
                // compose the same Pictures path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Motocross Wallpaper");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Motocross Wallpaper");
                }
                if (!dir.exists()) {
                    // The mkdirs result is not checked. If it fails, the copy below throws an
                    // IOException, which is logged and shown as a failed wallpaper.
                    dir.mkdirs();
                }
                String filePath = dir.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFilePath(filePath, baseFileName, fileNameExtension);
                }
                if (filePath != null) {
                    uri = Uri.parse(filePath);
                    if (uri != null) {
                        wallpaperFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                // On IOException the toast is shown but the URI is still returned. applyWallpaper
                // only inserts a MediaStore row when the file exists on disk.
                if (wallpaperFile != null) {
                    try {
                        copyAssetToFile(this.getResources().getAssets().openFd(assetPath), wallpaperFile);
                        // Asks the media scanner to index the new file so gallery apps and
                        // MediaStore can see it.
                        final Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                        this.sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return uri;
            }
        }
        return null;
    }

    /**
     * Returns a chooser that wraps an ACTION_SEND of type image/jpeg. Its stream extra is a
     * content URI under the app's asset provider authority, with the asset path appended. The
     * result is null when sharing is off or the index has no photo.
     */
    private Intent createShareIntent(final int index) {
        Intent shareIntent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/jpeg");
                final String assetPath = this.getPhotoAssetPath(index);
                if (assetPath != "") {
                    shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev623844.app936290.provider.FileAssetProvider/" + assetPath));
                }
                else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Maps a page index to an asset path under the gallery's asset folder, using the photo_files
     * array. An out-of-range index gives an empty string. getItem builds the same folder prefix on
     * its own, so both must change together.
     */
    private String getPhotoAssetPath(final int index) {
        String assetPath = "";
        String[] photo_files = this.getResources().getStringArray(R.array.Gallery203031_photo_files);
        if (index >= 0 && index < photo_files.length) {
            String photoFilename = photo_files[index];
            if (photoFilename != "") {
                assetPath = "Gallery203031/gallery_936290_623844_203031/" + photoFilename;
            }
        }
        return assetPath;
    }

    /**
     * Preferred path: copy the photo to public storage, find or create its MediaStore row, then
     * offer an ACTION_ATTACH_DATA chooser so the user picks the app that sets it. If no activity
     * handles that intent, use WallpaperSupport's fallback or write the asset with
     * WallpaperManager.setStream. Below API 9 without attach-data support, setStream is used
     * directly.
     */
    private void applyWallpaper(final int index) {
        if (wallpaperEnabled) {
            // The chooser route needs API 9 or later, unless WallpaperSupport reports set-as
            // support; otherwise the else branch writes the wallpaper directly.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAs()) && wallpaperEnabled) {
                final String assetPath = this.getPhotoAssetPath(index);
                if (assetPath != "") {
                    // wallpaperEnabled is true whenever this branch runs, so the copy is always
                    // named "wallpaper" plus the asset's extension.
                    final Uri path = this.saveImageToGallery(index, wallpaperEnabled);
                    final File imageFile = new File(path.getPath());
                    final String imagePath = imageFile.getAbsolutePath();
                    Uri mediaStoreUri = null;
                    // Looks for an existing MediaStore row whose _data column equals the copy's
                    // absolute path. If one is found, its id is appended to the images content
                    // URI, e.g. id 42 gives EXTERNAL_CONTENT_URI/42.
                    final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, "_data=? ", new String[] { imagePath }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        mediaStoreUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    }
                    else {
                        // With no existing row, a new row holding only the file path is inserted,
                        // and only when the copy exists. If neither step yields a URI, nothing
                        // further happens.
                        if (imageFile.exists()) {
                            final ContentValues values = new ContentValues();
                            values.put("_data", imagePath);
                            mediaStoreUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (mediaStoreUri != null) {
                        final Intent wallpaperIntent = new Intent("android.intent.action.ATTACH_DATA");
                        wallpaperIntent.setDataAndType(mediaStoreUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        // The chosen app needs these grants to open the MediaStore URI.
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent wallpaperChooser = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
                        // FLAG_ACTIVITY_NEW_TASK starts the chooser in a new task.
                        wallpaperChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getString(R.string.Gallery203031_activity_title);
                        try {
                            this.startActivity(wallpaperChooser);
                            // A successful start ends the method; the chosen app performs the
                            // wallpaper change, and no pending flag or toast is involved.
                            return;
                        }
                        catch (ActivityNotFoundException e) {
                            // Reached only when no activity accepts the chooser intent.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            }
                            else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Set before setStream so that the WALLPAPER_CHANGED
                                            // broadcast which follows shows the success toast.
                                            this.wallpaperPending = true;
                                            final InputStream data = this.getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(data);
                                            }
                                            finally {
                                                // The asset stream is closed even when setStream
                                                // throws.
                                                data.close();
                                            }
                                            this.getString(R.string.Gallery203031_activity_title);
                                        }
                                        catch (IOException eio) {
                                            // On failure the flag is cleared so a later unrelated
                                            // wallpaper change shows no success toast, and a
                                            // failure toast is shown instead.
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException npe) {}
                            }
                        }
                    }
                }
            }
            else {
                // Direct path used below API 9 without set-as support: the same setStream sequence
                // as the fallback above, with the same pending-flag handling.
                final String assetPath = this.getPhotoAssetPath(index);
                if (assetPath != "") {
                    try {
                        this.wallpaperPending = true;
                        final InputStream data = this.getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(data);
                        }
                        finally {
                            data.close();
                        }
                        this.getString(R.string.Gallery203031_activity_title);
                    }
                    catch (IOException eio) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Stores request code 2 in pendingRequestCode for the rationale dialog's OK handler. It then
     * shows the rationale when the system asks for one, requests the permission otherwise, or
     * applies the current page at once if storage write is already granted. The answer arrives in
     * onRequestPermissionsResult under code 2.
     */
    private void applyWallpaperWithPermission() {
        this.pendingRequestCode = 2;
        final boolean hasPermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                final String message = this.getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // Only BUTTON_POSITIVE requests the permission; any other button just
                        // dismisses the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Gallery203031_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery203031_Content.this.pendingRequestCode);
                                break;
                            }
                        }
                    }
                };
                // OK and Cancel share one listener; its switch acts only on the positive button.
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onOkClick).setNegativeButton(android.R.string.cancel, onOkClick).create().show();
            }
            else {
                // Uses the literal 2, which equals pendingRequestCode, so the answer reaches the
                // code-2 branch of onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
            }
        }
        else {
            // Permission already granted, so the page showing now is applied at once without any
            // dialog.
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // During a swipe, both the page leaving (position) and the page sliding in (position + 1)
        // get the current visibility with changed = false.
        this.setFragmentCaptions(position, captionVisible, false);
        this.setFragmentCaptions(position + 1, captionVisible, false);
    }

    @Override
    protected final boolean usesAdLayout() {
        return true;
    }

    @Override
    public final void onPageSelected(final int position) {
        this.viewPager.activeView = null;
        // The newly selected page is set with changed = false; only the captions menu toggle
        // passes true.
        this.setFragmentCaptions(position, captionVisible, false);
    }

    @Override
    public final String[] getActivityClasses() {
        // Returns the class names listed in the activity_000_classes string array.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getTitleText() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Gallery203031_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Ads show only when the shared helper reports them enabled for the key "none".
        return Gallery203031_Content.adHelper.isAdEnabled(this, "none");
    }

    @Override
    protected final void setLayout() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    protected final int getThemeStyle() {
        // Two unpinned parent styles map to their pinned counterparts; any other parent style is
        // returned unchanged.
        final int parentStyle = super.getThemeStyle();
        if (parentStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (parentStyle == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return parentStyle;
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        final LinearLayout contentLayout = this.findViewById(R.id.contentAdLayout);
        // After the base ads load, a content banner is placed in contentAdLayout; onCreate also
        // places one there.
        AdLoader.showBanner(this, contentLayout, AdPlacement.Type.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The context menu always acts on the page currently shown, not on the view that was
        // long-pressed.
        int index = this.viewPager.getCurrentItem();
        if (index != -1) {
            // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
            // consumed with no action.
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        applyWallpaperWithPermission();
                    }
                    return true;
                }
                case 2: {
                    return true;
                }
                case 3: {
                    if (shareEnabled) {
                        final Intent shareIntent = createShareIntent(index);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    return true;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
        }
        else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Caption state is restored before the adapter is created, so the first fragments built by
        // getItem already use the saved value.
        super.onCreate(savedInstanceState);
        this.setupActivity();
        if (savedInstanceState != null) {
            captionVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        imageCache = ImageCache.getInstance(this);
        final IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered before any wallpaper request can be made, so a setStream started from this
        // activity always has a listener.
        registerReceiver(this.wallpaperReceiver, filter);
        this.adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        (this.viewPager = findViewById(R.id.pager)).setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.adapter);
        // Set after the adapter so the page callbacks always find adapter and viewPager ready.
        this.viewPager.setOnPageChangeListener(this);
        if (openAtIndexPosition) {
            final Bundle arguments = this.getIntent().getExtras();
            int index = -1;
            if (arguments != null) {
                // A missing extra or missing bundle leaves index at -1, and the pager stays on its
                // first page.
                index = arguments.getInt("index_position", -1);
            }
            if (index != -1) {
                this.viewPager.setCurrentPage(index, false);
            }
        }
        AdLoader.showBanner(this, this.findViewById(R.id.contentAdLayout), AdPlacement.Type.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group 1 and group 3 below are the ids that onContextItemSelected dispatches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Items are removed from the inflated menu when disabled. The share item is added with id
        // R.id.share, which onOptionsItemSelected handles.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share item is added at runtime, always shown as an action.
        if (shareEnabled) {
            final MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions: {
                captionVisible = !captionVisible;
                final int currentItemIndex = this.viewPager.getCurrentItem();
                // The current page is updated with changed = true and other live pages with false.
                // Pages created later pick up captionVisible in getItem.
                this.setFragmentCaptions(currentItemIndex, captionVisible, true);
                // Pages not yet created or already destroyed have no live reference and are
                // skipped.
                for (int index = 0; index < this.adapter.getCount(); ++index) {
                    Fragment fragment = null;
                    final WeakReference<Fragment> ref = this.adapter.fragments.get(index);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    final PhotoViewerFragment viewer = (PhotoViewerFragment)fragment;
                    if (index != currentItemIndex && viewer != null) {
                        viewer.setCaptionVisible(captionVisible, false);
                    }
                }
                return true;
            }
            case R.id.set_as_wallpaper: {
                applyWallpaperWithPermission();
                return true;
            }
            case R.id.share: {
                // Shares the page currently shown.
                this.startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only request code 2 is handled here. The wallpaper is applied only if the first result
        // is PERMISSION_GRANTED; a denial does nothing.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyWallpaper(this.viewPager.getCurrentItem());
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Missing key defaults to visible; this runs before super so the restored value is in
            // place when the base class restores.
            captionVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under the same key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * FragmentStatePagerAdapter that builds one PhotoViewerFragment per photo. The fragments map
     * holds weak references keyed by position so the captions toggle can reach live pages without
     * keeping destroyed ones in memory. destroyItem clears a reference but leaves its map entry,
     * so lookups must handle a reference that yields null.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments;

        public PhotoPagerAdapter(final FragmentManager fm) {
            super(fm);
            this.fragments = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> oldRef = this.fragments.get(position);
            if (oldRef != null) {
                oldRef.clear();
            }
        }

        @Override
        public final int getCount() {
            final Resources resources = Gallery203031_Content.this.getResources();
            // The array is read on every call, so the page count always equals the number of
            // entries in photo_files.
            return resources.getStringArray(R.array.Gallery203031_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int index) {
            final Resources resources = Gallery203031_Content.this.getResources();
            if (resources != null) {
                final String[] photo_files = resources.getStringArray(R.array.Gallery203031_photo_files);
                final String[] photo_titles = resources.getStringArray(R.array.Gallery203031_photo_titles);
                final String[] photo_captions = resources.getStringArray(R.array.Gallery203031_photo_captions);
                if (photo_files != null && photo_titles != null && photo_captions != null) {
                    final String filename = photo_files[index];
                    final String assetPath = "Gallery203031/gallery_936290_623844_203031/" + filename;
                    final String title = photo_titles[index];
                    final String caption = photo_captions[index];
                    return PhotoViewerFragment.newInstance(assetPath, title, caption, captionVisible, imageCache);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // The base class returns the existing fragment for a live position or builds one
            // through getItem; either way, the weak reference for that position is replaced below.
            final Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                final PhotoViewerFragment viewer = (PhotoViewerFragment)obj;
                final WeakReference<Fragment> oldRef = this.fragments.get(position);
                if (oldRef != null) {
                    oldRef.clear();
                }
                final WeakReference<Fragment> newRef = new WeakReference<Fragment>(viewer);
                this.fragments.put(position, newRef);
            }
            return obj;
        }
    }

    /**
     * Shows the success toast only when wallpaperPending is set, then clears the flag, so each
     * request gives at most one toast.
     */
    private final class WallpaperResultReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Reads the outer activity's flag, which applyWallpaper sets only around setStream.
            if (Gallery203031_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery203031_Content.this.wallpaperPending = false;
            }
        }
    }
}
