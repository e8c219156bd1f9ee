/*
 * Stores files in the app's private "files" directory, named after a CmnCommon$FileIdent that
 * saveFile builds from the SHA-1 of the content and a content type. loadBitmap and loadSvgAvatar
 * decode those files and keep the results in a weak-reference cache keyed by ident and pixel size.
 * trimDb deletes files and evicts their cached bitmaps. Every public method is synchronized on the
 * instance, so cache and directory changes never interleave.
 */
package com.bellenor.cd.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.liban.base.CustomCollections$CacheWeakRef;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.SHA1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FilesDb {

    private static final String TAG = FilesDb.class.getSimpleName();

    private final Context context;
    private final File dir;
    /**
     * Raw bitmaps use a 0x0 key and avatars a size-by-size key, so each rendered size of the same
     * file is cached separately.
     */
    private final CustomCollections$CacheWeakRef<BitmapCacheKey, Bitmap> cacheBitmaps = new CustomCollections$CacheWeakRef<>();

    public FilesDb(GlobalContext gct) {
        context = gct.getAndroidContext();
        dir = context.getDir("files", Context.MODE_PRIVATE);
    }

    /**
     * On a cache miss the whole file is decoded; BitmapFactory.decodeFile returns null when the
     * file is missing or cannot be decoded.
     */
    public synchronized Bitmap loadBitmap(CmnCommon$FileIdent fileIdent) {
        BitmapCacheKey key = new BitmapCacheKey(fileIdent, 0, 0);
        Bitmap ret = cacheBitmaps.get(key);
        if (ret != null)
            return ret;
        ret = BitmapFactory.decodeFile(new File(dir, fileIdent.getFileName()).getPath());
        cacheBitmaps.put(key, ret);
        return ret;
    }

    /**
     * Renders the SVG into a square ARGB_8888 bitmap clipped to a circle centered at (size/2,
     * size/2) with radius size/2; for size 96 that is a circle at (48, 48) with radius 48. IO and
     * parse errors are rethrown unchecked.
     */
    public synchronized Bitmap loadSvgAvatar(CmnCommon$FileIdent fileIdent, int size) {
        BitmapCacheKey key = new BitmapCacheKey(fileIdent, size, size);
        Bitmap ret = cacheBitmaps.get(key);
        if (ret != null)
            return ret;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(dir, fileIdent.getFileName()));
            SVG svg = SVG.getFromInputStream(fis);
            ret = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(ret);
            Path circlePath = new Path();
            circlePath.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
            // The clip must be set before rendering so that everything outside the circle stays
            // transparent.
            canvas.clipPath(circlePath);
            svg.renderToCanvas(canvas);

            cacheBitmaps.put(key, ret);
            return ret;
        }
        catch (IOException | SVGParseException e) {
            throw new RuntimeException(e);
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * The ident is built from the SHA-1 of data plus contentType, and the bytes are written under
     * the ident's file name, overwriting any existing file with that name.
     */
    public synchronized CmnCommon$FileIdent saveFile(byte[] data, int contentType) {
        try {
            CmnCommon$FileIdent ret = new CmnCommon$FileIdent(SHA1.computeSha1Hash(data), contentType);
            FileOutputStream fos = new FileOutputStream(new File(dir, ret.getFileName()));
            try {
                fos.write(data);
            }
            finally {
                // Closing in finally releases the stream even when write throws; the IOException
                // is then wrapped in a RuntimeException by the outer catch.
                fos.close();
            }
            return ret;
        }
        catch (IOException e) {
            throw new RuntimeException("FilesDb: IOException while saving file", e);
        }
    }

    /**
     * Deletes a file only if its ident is not in keepFileIdents and its type is in
     * trimContentTypes. A file whose name cannot be parsed into an ident is deleted as well, but
     * it is not recorded for cache eviction.
     */
    public synchronized void trimDb(Set<CmnCommon$FileIdent> keepFileIdents, Set<Integer> trimContentTypes) {
        File[] files = dir.listFiles();
        Set<CmnCommon$FileIdent> deletedFileIdents = new HashSet<>();
        for (File f : files) {
            try {
                CmnCommon$FileIdent fileIdent = CmnCommon$FileIdent.createFromFileName(f.getName());
                if (!keepFileIdents.contains(fileIdent) && trimContentTypes.contains(fileIdent.getType())) {
                    f.delete();
                    deletedFileIdents.add(fileIdent);
                }
            }
            catch (Exception ex) {
                LogUtils.e(TAG, "trimDb: unexpected file: " + f.getName() + ", deleting...");
                f.delete();
            }
        }

        // Evicts cached bitmaps of every size whose ident was deleted above, so bitmaps of removed
        // files are not served later.
        for (Map.Entry<BitmapCacheKey, Bitmap> e : cacheBitmaps.generateAll()) {
            if(deletedFileIdents.contains(e.getKey().ident)) {
                cacheBitmaps.remove(e.getKey());
            }
        }
    }

    /**
     * Cache key combining a file ident with the requested width and height; equals and hashCode
     * both use all three fields.
     */
    private static class BitmapCacheKey {
        public final CmnCommon$FileIdent ident;
        public final int width;
        public final int height;

        public BitmapCacheKey(CmnCommon$FileIdent ident, int width, int height) {
            this.ident = ident;
            this.width = width;
            this.height = height;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = hash * 29 + EqualsUtils.hashCodeCheckNull(ident);
            hash = hash * 29 + width;
            hash = hash * 29 + height;
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof BitmapCacheKey)) return false;
            BitmapCacheKey o = (BitmapCacheKey)obj;
            return EqualsUtils.equalsCheckNull(ident, o.ident) && width == o.width && height == o.height;
        }
    }
}
