/*
 * Draws a camera overlay of labelled cards, one per item, by projecting each item's geographic
 * location onto the screen through a model-view-projection matrix. The caller feeds updates
 * through setLocation, setMatrix and setItems, which share one counter, so a redraw is requested
 * only on every twelfth call across all three. onDraw turns each location into ENU coordinates
 * around the user, projects it, and lays out visible cards with drawItem. While doing so it
 * records per-item title and icon rectangles and parsed distances, which onTouchEvent later
 * hit-tests to open walking directions, a map search or a programme detail screen through the
 * host. Nothing is drawn until a non-null location has been set.
 */
package app.ar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ar.geo.GeoMath;
import app.ar.model.ArItem;
import app.common.AnalyticsEventsKt;
import app.directions.DirectionsFragment;
import app.directions.ProgrammeDetailFragment;
import app.core.common.utils.navigation.FragmentNavigation;

import com.velroro.dubaidesignweek.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArOverlayView extends View {
    /**
     * Pixel inset between the card edge, icons and text; unlike most sizes here it is not
     * multiplied by scale or lineScale.
     */
    int padding = 15;

    private Location location;
    private List<ArItem> items;

    /**
     * Column-major 4x4 matrix read by Matrix.multiplyMV in onDraw; setMatrix replaces the
     * reference rather than copying values into it.
     */
    private float[] mvpMatrix = new float[16];

    Activity activity;
    /**
     * scale multiplies horizontal sizes (text wrap width, path icon width), while lineScale
     * multiplies vertical offsets and the detail icon size.
     */
    private float scale;
    private float lineScale;
    private double userLatitude;
    private double userLongitude;

    Typeface fontRegular;
    Typeface fontBold;
    private FragmentNavigation host;

    /**
     * Wrap width for the description block, also used as the width of the tappable title area.
     */
    float textWidth;

    Bitmap iconLocation;
    Bitmap iconWalk;
    Bitmap iconPath;

    Paint detailPaint;
    Paint titlePaint;
    Paint subtitlePaint;
    Paint whitePaint;

    Paint accentPaint;
    Paint primaryPaint;

    TextPaint textPaint;
    /**
     * offset pads below the detail row and around the path icon; gap separates text from the
     * element that follows it.
     */
    int offset = 30;
    int gap = 40;

    /**
     * Layout values written by drawItem and onDraw during a pass and read later in the same pass,
     * so drawItem must run for an item before onDraw reads cardTop, cardRight, iconBottom or
     * distanceWidth.
     */
    float cardRight = 0;
    float titleY = 0;
    float cardTop = 0;
    float iconTop = 0;
    float iconBottom = 0;
    float rightEdgeFirst = 0;
    float rightEdgeSecond = 0;
    float distanceWidth = 0;
    float iconSize = 0;
    float extraSpace = 0;
    float pathHeight = 0;

    // number of updates since last refresh
    private int frameCount = 0;

    // redraw after this many updates
    private int refreshInterval = 10;

    /**
     * Set when an item projects clearly right or left of the first card, and reset as soon as the
     * next card position is chosen.
     */
    private boolean overflowRight = false;
    private boolean overflowLeft = false;

    /**
     * Per-item [left, right, top, bottom] screen rectangles indexed like items; onDraw never
     * clears them, so an item not drawn in a frame keeps its last values (all zero before its
     * first draw).
     */
    private float[][] iconBounds;
    private float[][] titleBounds;
    /**
     * Cleared on every draw and given at most one entry, the first item's horizontal extent under
     * the keys "startPoint" and "endPoint".
     */
    private ArrayList<HashMap<String, Float>> anchors;

    /**
     * Distances in km parsed from each item's distance text; onTouchEvent uses them to choose
     * between in-app directions and a map search.
     */
    private float[] distances;

    /**
     * Builds every paint and the three icon bitmaps once, and sizes the touch and distance arrays
     * to the initial item count; the activity supplies the view context, font assets and colours.
     */
    public ArOverlayView(
        List<ArItem> items,
        Activity activity,
        float scale,
        float lineScale,
        double userLatitude,
        double userLongitude,
        String firstItemAreaName,
        String firstItemAreaLocationId,
        FragmentNavigation host
    ) {
        super(activity);
        this.items = items;
        this.activity = activity;
        this.scale = scale;
        this.lineScale = lineScale;

        this.userLatitude = userLatitude;
        this.userLongitude = userLongitude;

        fontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Dubai-Regular.ttf");
        fontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Dubai-Bold.ttf");

        this.host = host;

        // For example, scale 1.5 gives a 900 px wrap width.
        textWidth = 600f * scale;
        iconLocation = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_location);
        iconWalk = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_walk);
        iconPath = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_path);

        detailPaint = new Paint();
        detailPaint.setColor(ContextCompat.getColor(activity, R.color.colorThemeThirteen));
        detailPaint.setTextSize(getResources().getDimension(R.dimen.ar_textsize1));
        detailPaint.setTypeface(fontRegular);

        titlePaint = new TextPaint();
        titlePaint.setTextSize(getResources().getDimension(R.dimen.ar_textsize2));
        titlePaint.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setTypeface(fontBold);

        subtitlePaint = new TextPaint();
        subtitlePaint.setTextSize(getResources().getDimension(R.dimen.ar_textsize2));
        subtitlePaint.setColor(ContextCompat.getColor(activity, R.color.colorThemeThirteen));
        subtitlePaint.setTextAlign(Paint.Align.LEFT);
        subtitlePaint.setTypeface(fontBold);

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(380 * scale);

        accentPaint = new Paint();
        accentPaint.setColor(ContextCompat.getColor(activity, R.color.colorAccent));
        accentPaint.setStrokeWidth(100 * scale);

        primaryPaint = new Paint();
        primaryPaint.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        primaryPaint.setStrokeWidth(380 * scale);
        primaryPaint.setTypeface(fontRegular);

        textPaint = new TextPaint();
        textPaint.setTextSize(getResources().getDimension(R.dimen.ar_textsize2));
        textPaint.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(fontRegular);

        // All three per-item arrays share the item count, which lets onTouchEvent index them with
        // the same i.
        iconBounds = new float[items.size()][4];
        titleBounds = new float[items.size()][4];
        anchors = new ArrayList<HashMap<String, Float>>();
        distances = new float[items.size()];
    }

    /**
     * Draws one card's contents with currentY as the top of the wrapped description: the tag and
     * title sit above it, and the walking-time and distance row sits below. It also writes shared
     * layout fields, the item's title rectangle and its parsed distance.
     */
    public void drawItem(int index, float currentX, float currentY, Canvas canvas) {
        String title = "";
        String subtitle = "";

        // Descriptions are cut to 40 characters and tags to 15 before measuring, which bounds how
        // wide and tall a card can grow.
        if(items.get(index).getDescription().length() > 40){
            subtitle = items.get(index).getDescription().substring(0,40);
        }else{
            subtitle = items.get(index).getDescription();
        }

        // Line spacing multiplier 0.7 packs the wrapped lines closer than the font's normal
        // height.
        StaticLayout textLayout = new StaticLayout(
                subtitle,
                textPaint,
                (int) textWidth,
                Layout.Alignment.ALIGN_NORMAL,
                0.7f,
                0,
                false
        );

        // Translating inside save/restore draws the layout at the card position without moving
        // anything drawn after it.
        canvas.save();
        canvas.translate(currentX, currentY);
        textLayout.draw(canvas);
        canvas.restore();
        titleBounds[index][0] = currentX;
        titleBounds[index][1] = currentX + textWidth;
        titleBounds[index][2] = currentY;
        titleBounds[index][3] = currentY + textLayout.getHeight();

        if(this.items.get(index).getTag().length() > 15){
            title = this.items.get(index).getTag().substring(0,15);
        }else{
            title = this.items.get(index).getTag();
        }

        // With lineScale 1 the tag baseline sits 35 px above the description and the card top 100
        // px above it.
        titleY = currentY - (35 * lineScale);
        canvas.drawText(title, padding + currentX, titleY, titlePaint);

        Rect textBounds = new Rect();
        titlePaint.getTextBounds(title, 0, title.length(), textBounds);
        float labelWidth = titlePaint.measureText(title);
        int height = textBounds.height();
        // The accent strip runs from currentX - padding to cardRight, and the item's title is
        // drawn just past it at cardRight + padding.
        cardRight = currentX + labelWidth + gap;
        cardTop = currentY - (100 * lineScale);

        // The accent image covers the tag drawn just before it, which is why the tag is drawn
        // again right after.
        canvas.drawBitmap(loadBitmap(R.mipmap.ar_picture_accent), null, new RectF(currentX - padding, cardTop, cardRight, currentY), null);

        canvas.drawText(title, padding + currentX, titleY, titlePaint);
        canvas.drawText(this.items.get(index).getTitle(), cardRight + padding, currentY - (35 * lineScale), titlePaint);

        // The detail row begins one gap below the wrapped text and is 50 * lineScale tall.
        iconTop = currentY + textLayout.getHeight() + gap;
        iconBottom = currentY + textLayout.getHeight() + gap + (50 * lineScale);

        iconSize = 50 * lineScale;

        RectF detailIcon = new RectF(currentX, iconTop, currentX + iconSize, iconBottom);
        canvas.drawBitmap(iconWalk, null, detailIcon, null);
        canvas.drawText(this.items.get(index).getWalkingTime(), currentX + iconSize + padding, iconBottom, detailPaint);

        Rect walkingTimeBounds = new Rect();
        detailPaint.getTextBounds(this.items.get(index).getWalkingTime(), 0, this.items.get(index).getWalkingTime().length(), walkingTimeBounds);
        distanceWidth = detailPaint.measureText(this.items.get(index).getWalkingTime());

        // The location icon starts after the walk icon, padding, the walking-time text and a gap;
        // with currentX 100, iconSize 50, padding 15, text width 80 and gap 40 it starts at 285.
        RectF detailIcon2 = new RectF(currentX + iconSize + padding + distanceWidth + gap, iconTop, currentX + iconSize + padding + distanceWidth + gap + iconSize, iconBottom);
        canvas.drawBitmap(iconLocation, null, detailIcon2, null);
        canvas.drawText(this.items.get(index).getDistance(), currentX + iconSize + padding + distanceWidth + gap + iconSize + padding, iconBottom, detailPaint);

        // Strips the unit suffix: "1.2 kms" becomes "1.2" and "850 m" becomes "850".
        String distance = this.items.get(index).getDistance().replaceAll(" kms", "");
        distance = distance.replaceAll(" m", "");

        // remember the numeric distance for touch handling, in km ("n.0 m" is divided by 1000)
        if(distance.equals("")){
            distances[index] = 0;
        } else {
            // "1.2 kms" stores 1.2 and "850 m" stores 0.85; text that does not parse throws
            // NumberFormatException, an IllegalArgumentException that onDraw catches.
            distances[index] = this.items.get(index).getDistance().endsWith(" kms") ? Float.parseFloat(distance) : Float.parseFloat(distance) / 1000;
        }
    }

    /**
     * Decodes a new bitmap on each call; the card backgrounds are decoded this way for every card
     * on every frame.
     */
    public Bitmap loadBitmap(int resourceId){
        return BitmapFactory.decodeResource(getContext().getResources(), resourceId);
    }

    /**
     * The location is always stored, but invalidate runs only once the shared counter passes
     * refreshInterval, so a stored value can wait up to eleven more updates before it appears.
     */
    public void setLocation(Location location) {
        this.location = location;
        if (frameCount > refreshInterval) {
            frameCount = 0;
            invalidate();

        } else {
            frameCount++;
        }
    }

    /**
     * Replacing the arrays drops every recorded rectangle until the next draw; all-zero bounds
     * never satisfy the strict checks in onTouchEvent, so touches made in that time match nothing.
     */
    public void setItems(List<ArItem> items, double latitude, double longitude) {
        this.items = items;
        // the touch arrays follow the new list's size
        iconBounds = new float[items.size()][4];
        titleBounds = new float[items.size()][4];
        distances = new float[items.size()];
        this.userLatitude = latitude;
        this.userLongitude = longitude;
        if (frameCount > refreshInterval) {
            frameCount = 0;
            invalidate();

        } else {
            frameCount++;
        }
    }


    /**
     * The matrix is used only when onDraw next runs, which depends on the same shared counter.
     */
    public void setMatrix(float[] matrix) {
        mvpMatrix = matrix;

        if (frameCount > refreshInterval) {
            frameCount = 0;
            invalidate();

        } else {
            frameCount++;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // prevent error if onDraw is called when location is null
            if (location == null) {
               return;
            }

            // The anchor is rebuilt each frame, so overflow checks always compare against the
            // first item's current position.
            anchors.clear();

            // Vertical stacks for the centre, left overflow and right overflow, all seeded from
            // the first item's card.
            float previousCardTop1 = 0;
            float previousCardTop2 = 0;
            float previousCardTop3 = 0;

            for (int i = 0; i < items.size(); i++) {

                // Each item is expressed in east-north-up coordinates relative to the user before
                // projection.
                float[] currentLocationInECEF = GeoMath.toEcef(location);
                float[] pointInECEF = GeoMath.toEcef(items.get(i).getLocation());
                float[] pointInENU = GeoMath.toEnu(location, currentLocationInECEF, pointInECEF);

                float[] cameraCoordinateVector = new float[4];
                Matrix.multiplyMV(cameraCoordinateVector, 0, mvpMatrix, 0, pointInENU, 0);

                // cameraCoordinateVector[2] is z, that always less than 0 to display on right position
                // if z > 0, the point will display on the opposite
                if (cameraCoordinateVector[2] < 0) {
                    // Dividing by w gives normalized coordinates that are shifted by 0.5 and
                    // scaled to the canvas, with y flipped because screen y grows downward; x/w =
                    // 0.2 on a 1000 px canvas gives x = 700.
                    float x = (0.5f + cameraCoordinateVector[0] / cameraCoordinateVector[3]) * canvas.getWidth();
                    float y = (0.5f - cameraCoordinateVector[1] / cameraCoordinateVector[3]) * canvas.getHeight();
                    float cardY;

                    //for 1st Item
                    if(i == 0){
                        // calculatedDiff works out to (y + height) / 2, halfway between the
                        // projected y and the view's bottom; y 400 and height 2000 give 1200, and
                        // lineScale 0.5 gives cardY 600.
                        float diffArea = y-getHeight();

                        float calculatedDiff = y - (diffArea /2);

                        cardY = lineScale*calculatedDiff;

                        previousCardTop1 = cardY;
                        previousCardTop2 = previousCardTop1;
                        previousCardTop3 = previousCardTop2;
                    }else{
                        // Right overflow means x lies more than 20 px past the first card's end,
                        // and the card is pushed a further 50 px right; left overflow means a card
                        // as wide as the first would end before the first card starts.
                        if(anchors.size() != 0){
                            float previousWidth = anchors.get(0).get("endPoint") - anchors.get(0).get("startPoint");

                            if(x > anchors.get(0).get("endPoint")+20) {
                                x += 50;
                                overflowRight = true;
                            }
                            else if(previousWidth+x < anchors.get(0).get("startPoint")) {
                                overflowLeft = true;
                            }
                        }

                        // each side keeps its own stack of cards
                        if(overflowRight){
                            overflowRight = false;
                            // Each new card in a stack sits 400 px above the previous card in that
                            // same stack.
                            previousCardTop3 -= 400;
                            cardY = previousCardTop3;
                        }else if(overflowLeft){
                            overflowLeft = false;
                            previousCardTop2 -= 400;
                            cardY = previousCardTop2;
                        }else{
                            cardY = previousCardTop1-(400);
                            previousCardTop1 = cardY;
                        }

                    }

                    // icon size as left by the previous drawItem call
                    float previousIconSize = iconSize;

                    HashMap<String, Float> anchor = new HashMap<String, Float>();
                    anchor.put("startPoint", x);

                    // This first pass fills cardTop, cardRight, iconBottom and distanceWidth,
                    // which size the white background; that background covers the pass, so the
                    // item is drawn a second time over it.
                    drawItem(i, x, cardY, canvas);

                    // Measure the texts for the card width
                    Rect titleRect = new Rect();
                    titlePaint.getTextBounds(this.items.get(i).getTitle(), 0, this.items.get(i).getTitle().length(), titleRect);
                    float titleWidth = titlePaint.measureText(this.items.get(i).getTitle());

                    Rect distanceRect = new Rect();
                    detailPaint.getTextBounds(this.items.get(i).getDistance(), 0, this.items.get(i).getDistance().length(), distanceRect);
                    float distanceWidth = detailPaint.measureText(this.items.get(i).getDistance());


                    // Right edges of the title row and of the detail row
                    float pathStartPoint1 = rightEdgeFirst = cardRight + padding + titleWidth + gap;
                    float pathStartPoint2 = rightEdgeSecond = x + (previousIconSize) + padding + this.distanceWidth + gap + (previousIconSize) + gap + distanceWidth;

                    RectF cardRect;

                    // The card extends to whichever row is wider.
                    if(pathStartPoint1 > pathStartPoint2){
                        cardRect = new RectF(x - padding, cardTop, pathStartPoint1, iconBottom + offset);
                        canvas.drawBitmap(loadBitmap(R.mipmap.ar_picture_white), null, cardRect, null);
                    }else{
                        cardRect = new RectF(x - padding, cardTop, pathStartPoint2, iconBottom + offset);
                        canvas.drawBitmap(loadBitmap(R.mipmap.ar_picture_white), null, cardRect, null);
                    }


                    drawItem(i, x, cardY, canvas);

                    // Drawing the icon
                    float iconWidth = 130*scale;
                    pathHeight = 130*lineScale;

                    RectF rectangles;
                    // Centres the path icon vertically on the card: cardTop 100, bottom 300 and
                    // pathHeight 130 give a top of 200 - 65 = 135.
                    float currentPathY = (cardTop + (iconBottom + offset))/2 - pathHeight/2;

                    if(pathStartPoint1 > pathStartPoint2){
                        rectangles =  new RectF(pathStartPoint1 + offset, currentPathY, pathStartPoint1 + offset + iconWidth, pathHeight + currentPathY);
                    }else{
                        rectangles =  new RectF(pathStartPoint2 + offset, currentPathY, pathStartPoint2 + offset + iconWidth, pathHeight + currentPathY);
                    }
                    canvas.drawBitmap(iconPath, null, rectangles, null);

                    // Drawing the background behind the icon
                    RectF ovalShapeRect;
                    if(pathStartPoint1 > pathStartPoint2){
                        // The primary block starts at the card's right edge and spans offset +
                        // iconWidth + offset, the full card height.
                        ovalShapeRect = new RectF(pathStartPoint1, cardTop, pathStartPoint1 + offset +iconWidth+offset, iconBottom + offset);
                    }else{
                        ovalShapeRect = new RectF(pathStartPoint2, cardTop, pathStartPoint2 + offset +iconWidth+offset, iconBottom + offset);
                    }

                    // The primary background covers the icon drawn above, so the icon is drawn
                    // again below.
                    canvas.drawBitmap(loadBitmap(R.mipmap.ar_picture_primary), null, ovalShapeRect, null);

                    if(pathStartPoint1 > pathStartPoint2){
                        canvas.drawBitmap(iconPath, null, new RectF(pathStartPoint1 + offset, currentPathY, pathStartPoint1 + offset + iconWidth, pathHeight + currentPathY), null);

                        // remember the icon bounds for touch handling
                        iconBounds[i][0] = pathStartPoint1 + offset;
                        iconBounds[i][1] = (pathStartPoint1 + offset) + iconWidth;
                        iconBounds[i][2] = currentPathY;
                        iconBounds[i][3] = currentPathY + pathHeight;

                        // The anchor's end is the right edge of the path icon, so its width covers
                        // the card together with the icon.
                        anchor.put("endPoint", pathStartPoint1 + offset + iconWidth);
                    }else{
                        canvas.drawBitmap(iconPath, null, new RectF(pathStartPoint2 + offset, currentPathY, pathStartPoint2 + offset + iconWidth, pathHeight + currentPathY), null);

                        // remember the icon bounds for touch handling
                        iconBounds[i][0] = pathStartPoint2 + offset;
                        iconBounds[i][1] = (pathStartPoint2 + offset) + iconWidth;
                        iconBounds[i][2] = currentPathY;
                        iconBounds[i][3] = currentPathY + pathHeight;

                        anchor.put("endPoint", pathStartPoint2 + offset + iconWidth);
                    }


                    // Adding anchor point in the array
                    if (anchors.size() == 0 && i == 0){
                        anchors.add(i, anchor);
                    }
                }
            }
        } catch(IllegalArgumentException ex){
            ex.printStackTrace();
        } catch(IllegalStateException ex){
            ex.printStackTrace();
        } catch(NullPointerException ex){
            ex.printStackTrace();
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Hit-tests items in list order against the rectangles from the last draw. Returning false
     * means the view does not claim the gesture, so after a down event it receives no further
     * events from it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        float touchX = event.getX();
        float touchY = event.getY();
        Fragment activityFragment;
        Bundle gbundle = null;
        // iconBounds, titleBounds and distances are always re-created together, so their lengths
        // agree with each other.
        for(int i = 0; i < iconBounds.length; i++) {

            float leftIcon = iconBounds[i][0];
            float rightIcon = iconBounds[i][1];
            float topIcon = iconBounds[i][2];
            float bottomIcon = iconBounds[i][3];

            float leftTitle = titleBounds[i][0];
            float rightTitle = titleBounds[i][1];
            float topTitle = titleBounds[i][2];
            float bottomTitle = titleBounds[i][3];

            //icon clicking condition
            if (touchX > leftIcon && touchX < rightIcon && touchY > topIcon && touchY < bottomIcon) {
                // Above 1 km an external map search opens through ACTION_VIEW. At 1 km or
                // less walking directions open inside the app and the loop stops. When the search
                // opens, the title check below still runs for the same item.
                if(distances[i] > 1){
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.google.com/maps/search/?api=1&query="+items.get(i).getLocation().getLatitude()+","+items.get(i).getLocation().getLongitude()));
                    activity.startActivity(intent);
                }else{
                    // The directions screen receives the target as a "lat,lng" string, the user's
                    // coordinates at the time of the last setItems call or construction, and the
                    // item's area location.
                    gbundle = new Bundle();
                    gbundle.putString("location", items.get(i).getLocation().getLatitude() + "," + items.get(i).getLocation().getLongitude());
                    gbundle.putDouble("latitude", userLatitude);
                    gbundle.putDouble("longitude", userLongitude);
                    gbundle.putString("area_location", items.get(i).getAreaLocation());

                    activityFragment = new DirectionsFragment();

                    activityFragment.setArguments(gbundle);

                    this.host.pushFragment(activityFragment);

                    break;
                }
            }

            // A tap inside the description's area logs a visit and opens the programme detail
            // screen for that item, then stops checking later items.
            if ((touchX > leftTitle && touchX < rightTitle) && (touchY > topTitle && touchY < bottomTitle)) {
                AnalyticsEventsKt.logProgrammeDetailVisited(activity, items.get(i).getProgrammeId(), "AugumentedReality");
                gbundle = new Bundle();
                ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                activityFragment = new ProgrammeDetailFragment();

                gbundle.putString("programme_id", items.get(i).getProgrammeId());
                // The detail screen receives an empty selected date and "Augmented" as the page it
                // was opened from.
                gbundle.putString("selectedDate", "");

                gbundle.putString("page", "Augmented");

                activityFragment.setArguments(gbundle);

                this.host.pushFragment(activityFragment);

                break;
            }
        }

        // The view always reports the event as unhandled, even after opening a screen.
        return false;
    }

}
