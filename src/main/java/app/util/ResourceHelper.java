/*
 * Static one-step helpers with no fields or shared state: each returns an arithmetic expression, a
 * joined string, or the result of a few calls on objects passed in. Helpers that take a
 * StringBuilder append to that caller-owned builder and so change it. Database helpers run their
 * SQL in argument order. The ContentValueMaps helpers store one value before reading another from
 * TypedValues.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.graphics.g3d.particles.values.ScaledNumericValue;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.crashlytics.internal.Logger;
import com.talrerel.quadenix.android.util.views.TalrerelImageView;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.objects.server.Document;
import com.talrerel.quadenix.core.model.objects.server.Photo;

import app.core.DatabaseSession;
import app.core.LockedDatabase;
import app.database.query.ContentValueMaps;
import app.database.query.QueryBuilder;
import app.database.query.TypedValues;
import app.documents.cache.DocumentCache;
import app.support.ImageRequestManager;
import app.support.RequestOptionsBuilder;
import app.xml.DocumentParser;

import java.io.File;
import java.math.BigDecimal;
import java.util.Map;

import lib.linalg.DenseMatrix;
import lib.matrix.MatrixView;
import lib.matrix.StridedArray;
import lib.matrix.StridedBuffer;
import lib.matrix.StridedGrid;
import lib.matrix.StridedTable;
import lib.reflect.metadata.ProtoMessage;
import lib.reflect.metadata.flags.BooleanFlag;
import lib.reflect.types.TypeElement;

import org.xml.sax.Attributes;

/**
 * Shared helpers for arithmetic, string building, logging and value lookups.
 */
public class ResourceHelper {

  public static double affineSum(double a, double b, double c, double d) {
        // Computes c - a*b + d; e.g. a=2, b=3, c=10, d=1 gives 5.
        return c - (a * b) + d;
    }

    public static double matrixEntryAffine(DenseMatrix a, int row, int col, double scale, double offset) {
        // Row-major lookup at row*columns+col, e.g. 4 columns, row 1, col 2 reads index 6;
        // positions outside the array throw ArrayIndexOutOfBoundsException.
        return (a.values[row * a.columns + col] * scale) + offset;
    }

    public static int strideIndex(StridedTable m, int index, int i) {
        // E.g. stride 8, index 2, i 3 gives 19; the strideIndex variants below use the same
        // formula on other strided types.
        return (m.getStride() * index) + i;
    }

    public static StringBuilder concatThree(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static double scaledDifference(double a, double b, double c, double d) {
        // E.g. a=2, b=3, c=10, d=0.5 gives (10-6)*0.5 = 2.0.
        return (c - (a * b)) * d;
    }

    public static int hashMix(String a, int b, int c) {
        // int arithmetic wraps silently on overflow and hashCode can be negative, so the result
        // may be negative; a null string throws NullPointerException.
        return (a.hashCode() + b) * c;
    }

    public static StringBuilder concatWithHelper(String a, TypeElement b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static int strideIndexA(StridedArray m, int index, int i) {
        return (m.getStride() * index) + i;
    }

    public static StringBuilder newBuilderTwoStrings(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static int sortingIndexOfAttribute(Attributes a, int b) {
        // Takes the local name of attribute b and returns the declaration index of the matching
        // DocumentParser.Attribute constant.
        return DocumentParser.Attribute.fromString(a.getLocalName(b)).ordinal();
    }

    public static StringBuilder newBuilderFromChar(char a) {
        return new StringBuilder().append(a);
    }

    public static void logError(StringBuilder a, char b, String c, String tag) {
        // Appends to the caller's builder, so the char and string stay in it after logging.
        a.append(b);
        a.append(c);
        Log.e(tag, a.toString());
    }

    public static int stringLengthPlus(String a, int b) {
        // String.valueOf turns null into "null", so a null string counts as length 4; e.g. "abc"
        // and 2 give 5.
        return String.valueOf(a).length() + b;
    }

    public static int minRemaining(int a, int b, int c, int limit) {
        // E.g. a=100, b=30, c=20, limit 40 gives 40; if b+c exceeds a the result is negative.
        return Math.min(limit, a - b - c);
    }

    public static StringBuilder buildIntString(int a, String b, int c, String d, int e) {
        // The int constructor only sets the initial capacity, so a is not part of the text; e.g.
        // 16, "x", 1, "y", 2 gives "x1y2".
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static void appendIntAndString(int a, com.badlogic.gdx.utils.StringBuilder b, String c) {
        b.append(String.valueOf(a)).append(c);
    }

    public static int dimenPixelOffset(Context a, String b, int c) {
        // getDimensionPixelOffset truncates the scaled size toward zero, e.g. 10.7 px becomes 10.
        return a.getResources().getDimensionPixelOffset(c);
    }

    public static double fusedMultiplyAddScale(double a, double b, double c, double d, double e) {
        // E.g. 1, 2, 3, 4, 0.5 gives (6+4)*0.5 = 5.0.
        return ((a * b * c) + d) * e;
    }

    public static StringBuilder newBuilderFiveParts(String a, int b, String c, int d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static ProtoMessage mergeQueries(ProtoMessage a, ProtoMessage b) {
        // Starts a builder from a, merges b into it and builds a new message.
        ProtoMessage.Builder builder = ProtoMessage.newBuilder(a);
        builder.mergeFrom(b);
        return builder.build();
    }

    public static double affineFiveTerm(double a, double b, double c, double d, double e) {
        return (((a * b) + c) * d) + e;
    }

    public static double affineSubtractScale(double a, double b, double c, double d, double e) {
        return ((c - (a * b)) * d) + e;
    }

    public static double sqrtAffine(double a, double b, double c) {
        // A negative a*b+c yields NaN.
        return Math.sqrt((a * b) + c);
    }

    public static com.badlogic.gdx.utils.StringBuilder newBuilderWithCapacity(int a, char b) {
        // Here a is the libGDX builder's starting capacity, not text.
        com.badlogic.gdx.utils.StringBuilder c  = new com.badlogic.gdx.utils.StringBuilder(a);
        c.append(b);
        return c;
    }

    public static String buildString(int capacity, String a, int b) {
        // capacity only sizes the builder; e.g. "n=" and 5 give "n=5".
        return new StringBuilder(capacity).append(a).append(b).toString();

    }

    public static double residualAffine(double a, double b, double c, double d) {
        // E.g. 2, 3, 1, 10 gives 10-(6+1) = 3.
        return d - ((a * b) + c);
    }

    public static String concatFragment(String a, Fragment b, String c) {
        // String concatenation writes "null" for a null fragment and otherwise uses its toString.
        return a + b + c;
    }

    public static void logDebug(String a, int b, String tag) {
        Log.d(tag, a + b);
    }

    public static void logWarning(int capacity, String a, int b, String tag) {
        // capacity only sizes the builder; the warning text is a followed by b.
        Log.w(tag, new StringBuilder(capacity).append(a).append(b).toString());
    }

    public static double subtractProduct(double a, double b, double c, double d) {
        return d - (a * b * c);
    }

    public static RequestBuilder<Drawable> photoToImageRequest(Photo a, String b, ImageRequestManager c) {
        // Converts the photo to a Document, lets DocumentCache.INSTANCE choose a path or URL for
        // it, and starts a load of that through the request manager.
        Document doc = a.asDocument();
        return c.load(DocumentCache.INSTANCE.pathOrUrl(doc));
    }

    public static DatabaseSession chainFileAndPaths(DatabaseSession a, String b, LockedDatabase c, String d, String e) {
        // Runs b on session a first, then d and e on c's database in that order; the returned
        // session is c's, not a.
        a.execSQL(b);
        c.getDatabase().execSQL(d);
        c.getDatabase().execSQL(e);
        return c.getDatabase();
    }

    public static float scaledAffineFloat(float a, float b, float c, float d) {
        return ((a - b) * c) + d;
    }

    public static void setImageFromRequest(RequestBuilder<Drawable> source, RequestOptionsBuilder g, String tag, TalrerelImageView img) {
        // Options are applied before the request is handed to the view.
        RequestBuilder<Drawable> request= source.apply(g);
        img.set(request);
    }

    public static double affineResidual(double a, double b, double c, double d, double e) {
        return e - ((c - (a * b)) * d);
    }

    public static String concatFile(String a, File b, String c) {
        return a + b + c;
    }

    public static double affineAdd(double a, double b, double c, double d) {
        return ((a * b) + c) + d;
    }

    public static float dpToPixels(Context a, String b, int dimen, float i) {
        Resources r = a.getResources();
        // dimen is a TypedValue unit, not a resource id: COMPLEX_UNIT_DIP with 16 on a density of
        // 2.0 returns 32.0.
        return TypedValue.applyDimension(dimen, i, r.getDisplayMetrics());
    }

    public static int intAffineSubtract(int a, int b, int c, int d) {
        // E.g. 3, 4, 5, 2 gives 12+5-2 = 15.
        return ((a * b) + c) - d;
    }

    public static int strideIndexB(StridedBuffer m, int index, int i) {
        return (m.getStride() * index) + i;
    }

    public static int intSumFive(int a, int b, int c, int d, int e) {
        // E.g. 2, 3, 4, 5, 1 gives 6+4+5-1 = 14.
        return (a * b) + c + d - e;
    }

    public static String buildStringFiveParts(int capacity, String a, int b, String d, int e) {
        return new StringBuilder(capacity).append(a).append(b).append(d).append(e).toString();
    }

    public static boolean requireBoolean(BooleanFlag a, int b, String s) {
        // The Boolean is unboxed on return, so a null from get throws NullPointerException.
        Boolean r = a.get(b);
        return r;
    }

    public static void logMessage(String a, String b, Logger l) {
        l.d(a + b);
    }

    public static void appendFour(StringBuilder s, String a, String b, String c, String d) {
        s.append(a);
        s.append(b);
        s.append(c);
        s.append(d);
    }

    public static String concatFloat(String a, float b) {
        return a + b;
    }

    public static int strideIndexC(StridedGrid m, int index, int i) {
        return (m.getStride() * index) + i;
    }

    public static Boolean putBooleanResource(Resources r, int a, Map map, Integer d) {
        // The raw Map stores the value under the Integer key d, replacing any earlier entry for
        // that key.
        Boolean v = r.getBoolean(a);
        map.put(d,v);
        return v;
    }

    public static DatabaseSession chainFourPaths(LockedDatabase a, String b, String c, String d, String e) {
        // Statements run in argument order; getDatabase is called again for each statement and for
        // the return value.
        a.getDatabase().execSQL(b);
        a.getDatabase().execSQL(c);
        a.getDatabase().execSQL(d);
        a.getDatabase().execSQL(e);
        return a.getDatabase();
    }

    public static String buildStringFour(int capacity, String a, String b, String c) {
        return new StringBuilder(capacity).append(a).append(b).append(c).toString();
    }

    public static String concatLong(String a, long b) {
        return a + b;
    }

    public static double affineChain(double a, double b, double c, double d, double e, double f) {
        return (((a * b) + c) * d * e) + f;
    }

    public static float scaledNumericValue(ScaledNumericValue a, float b, float c, float d) {
        // E.g. scale 0.5 at b, c 10, d 1 gives 6.
        return (c * a.getScale(b)) + d;
    }

    public static String concatIntString(String a, int b, String c) {
        return a + b + c;
    }

    public static String buildStringThreeParts(int capacity, String a, String b) {
        return new StringBuilder(capacity).append(a).append(b).toString();

    }

    public static String appendThreeStrings(StringBuilder a, String b, String c, String d) {
        // Returns the builder's whole contents, including anything the caller put there before.
        a.append(b);
        a.append(c);
        a.append(d);
        return a.toString();
    }

    public static String appendExceptionLabel(RecyclerView a, StringBuilder b) {
        // exceptionLabel() is package-private in RecyclerView; this is the label it builds.
        b.append(" " + a + ", adapter:" + a.getAdapter() + ", layout:" + a.getLayoutManager() + ", context:" + a.getContext());
        return b.toString();
    }

    public static String concatInt(String a, int b) {
        return a + b;
    }

    public static String concatFiveParts(String a, int b, String d, int e, String f) {
        return a + b + d + e + f;
    }

    public static String appendLong(StringBuilder a, long b, String c) {
        a.append(b);
        a.append(c);
        return a.toString();
    }

    public static String concatIntStringInt(String a, int b, String d, int e) {
        return a + b + d + e;
    }

    public static StringBuilder buildFourStrings(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
    }

    public static void appendThree(StringBuilder s, String a, String b, String c) {
        s.append(a);
        s.append(b);
        s.append(c);
    }

    public static int intDivAffineDouble(int a, int b, int c, int d) {
        // Both divisions truncate toward zero: 7, 2, 1, 2 gives (3+1)/2 = 2; b or d equal to zero
        // throws ArithmeticException.
        return ((a / b) + c) / d;
    }

    public static double multiplyAdd(double a, double b, double c, double d) {
        return ((a * b) * c) + d;
    }

    public static int intAffineStride(int a, int b, int c, int d) {
        // E.g. 2, 3, 4, 1 gives 5*4+1 = 21.
        return ((a + b) * c) + d;
    }

    public static String concatUri(String a, Uri b) {
        return a + b;
    }

    public static int intDivAffine(int a, int b, int c, int d) {
        // The product is taken before dividing, so 5, 3, 2, 1 gives 15/2+1 = 8; c equal to zero
        // throws ArithmeticException.
        return (a * b / c) + d;
    }

    public static int intAffine(int a, int b, int c, int d) {
        return (a * b) + c + d;
    }

    public static String appendFloat(StringBuilder a, float b, String c) {
        a.append(b);
        a.append(c);
        return a.toString();
    }

    public static double affineScale(double a, double b, double c, double d) {
        return ((a * b) + c) * d;
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    public static String concatThreeStrings(String a, String b, String c) {
        return a + b + c;
    }

    public static float floatAffine(float a, float b, float c, float d) {
        return (a * b) + c + d;
    }

    public static double affineDivide(double a, double b, double c, double d) {
        // A d of zero gives infinity or NaN, not an exception.
        return ((a * b) + c) / d;
    }

    public static StringBuilder newBuilderFromString(String a) {
        return new StringBuilder().append(a);
    }

    public static double affineChainScaled(double a, double b, double c, double d, double e, double f) {
        // E.g. a=2, b=3, c=10, d=2, e=0.5, f=1 gives 4*2*0.5+1 = 5.
        return ((c - (a * b)) * d * e) + f;
    }

    public static String concatObject(String a, Object b) {
        return a + b;
    }

    public static String appendInt(StringBuilder a, int b, String c) {
        a.append(b);
        a.append(c);
        return a.toString();
    }

    public static String formatDecimal(BigDecimal b, int a, int c) {
        // a is the scale and c a legacy int rounding mode: with c=4 (ROUND_HALF_UP), 2.345 at
        // scale 2 gives "2.35". stripTrailingZeros turns 100 into 1E+2, and toPlainString writes
        // it back as "100". An unknown mode throws IllegalArgumentException, and mode 7 throws
        // ArithmeticException when rounding is needed.
        return b.setScale(a, c).stripTrailingZeros().toPlainString();
    }

    public static String buildStringFourPrefixed(int capacity, String b, String a, String c,String d) {
        return new StringBuilder(capacity).append(b).append(a).append(c).append(d).toString();
    }

    public static String appendSimpleClassName(MatrixView a, StringBuilder b) {
        // Uses the runtime class, so a MatrixView subclass contributes its own name.
        b.append(a.getClass().getSimpleName());
        return b.toString();
    }

    public static String appendClassName(Class a, StringBuilder b) {
        // getName gives the binary name, e.g. "java.util.Map$Entry" for a nested class, where
        // getSimpleName below gives "Entry".
        b.append(a.getName());
        return b.toString();
    }

    public static String appendClassSimpleName(Class a, StringBuilder b) {
        b.append(a.getSimpleName());
        return b.toString();
    }

    public static String appendTimestamp(StringBuilder a) {
        // Appends wall-clock milliseconds since the Unix epoch, which can jump if the system time
        // changes.
        a.append(System.currentTimeMillis());
        return a.toString();
    }

    public static double fusedAffine(double a, double b, double c, double d, double e, double f) {
        return (((a * b * c) + d) * e) + f;
    }

    public static void execSQL(String a, String b, DatabaseSession c) {
        // a and b are joined with no separator into one statement.
        c.execSQL(a + b);
    }

    public static String appendTwo(StringBuilder a, String b, String c) {
        a.append(b);
        a.append(c);
        return a.toString();
    }

    public static String putStringAndSortOrder(ContentValueMaps a, String b, String c, TypedValues d, String e) {
        // Stores c under b first, then reads e, maps it to a SortingOrder and returns that order's
        // server value.
        a.getStrings().put(b, c);
        SortingOrder sortingOrder = SortingOrder.safeFromValue(d.getString(e));
        return sortingOrder.serverValue();
    }

    public static Boolean putBooleanAndFetch(ContentValueMaps r, String a, Boolean v, TypedValues d, String s) {
        r.getBooleans().put(a,v);
        // false is passed as the default for the read.
        return d.getBooleanOrDefault(s, false);
    }

    public static void joinLeftOuter(String a, String b, String c, String d, QueryBuilder q) {
        QueryBuilder.JoinCondition jc;
        // The second join argument is left null; the join keyword carries its own surrounding
        // spaces for joining into the query text.
        jc = new QueryBuilder.JoinCondition(a,null,b,c,d);
        q.addJoin(jc, " LEFT OUTER JOIN ");
    }

    public static void putCachedBoolean(TypedValues t, String a, boolean b, ContentValueMaps c, String v) {
        // Reads a with b as the default and stores the result under v.
        Boolean b2 = t.getBooleanOrDefault(a,b);
        c.getBooleans().put(v,b2);
    }

    public static StringBuilder newBuilderStrInt(String a, int b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static Double putDoubleAndFetch(TypedValues t, String s, ContentValueMaps c, String v, String v2) {
        // The value read for s is stored under v; the returned value is a second read, for v2.
        Double val = t.getDouble(s);
        c.getDoubles().put(v, val);
        return t.getDouble(v2);
    }

    public static Boolean putStringAndFetchBoolean(ContentValueMaps a, String b, String c, TypedValues d, String e) {
        // Stores c under b, then reads e with false as the default.
        a.getStrings().put(b, c);
        return d.getBooleanOrDefault(e, false);
    }
}
