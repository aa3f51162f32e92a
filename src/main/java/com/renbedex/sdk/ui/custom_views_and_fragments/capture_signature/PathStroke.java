/*
 * Holds one stroke as integer points and converts it between the raw text form and Path objects.
 * The string constructor parses text, getRawFormat serializes it, notmalizeWithMinXandMinY shifts
 * points in place, and getLinePath or getQuadPath renders it.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.capture_signature;

import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
class PathStroke {
    ArrayList<Point> points;

    PathStroke() {
        points = new ArrayList<>();
    }

    PathStroke(ArrayList<Point> points) {
        this.points = points;
    }

    /**
     * Parses underscore-separated values as x,y pairs after removing every apostrophe, truncating
     * each float to int. For example, "3_4_5.9_6'" gives (3,4),(5,6). A lone value such as "7"
     * becomes (7,7).
     */
    PathStroke(String rawPathStroke) {
        points = new ArrayList<>();

        // remove stroke ending
        rawPathStroke = rawPathStroke.replace("'", "");

        // split the coordinates
        String[] arr = rawPathStroke.split("_");
        for(int i=0;i<arr.length;i+=2) {
            float x = Float.parseFloat(arr[i]);
            float y = Float.parseFloat(arr.length>1 ? arr[i+1] : arr[i]);
            points.add(new Point((int)x, (int)y));
        }
    }

    /**
     * Mutates the Point objects themselves, so callers that need the originals must shift copies.
     */
    void notmalizeWithMinXandMinY(int minX, int minY) {
        for (Point point: points) {
            point.x-=minX;
            point.y-=minY;
        }
    }

    String getRawFormat() {
        String rawStroke = "";
        for (Point point: points) {
            rawStroke+= point.x + "_" + point.y + "_";
        }

        // Drops the trailing underscore and wraps the stroke in its delimiters. For example,
        // points (1,2),(3,4) give "!1_2_3_4'".
        return "!"+rawStroke.substring(0, rawStroke.length()-1)+"'";
    }

    Path getLinePath() {
        Path renderPath = new Path();
        boolean isFirstPoint = true;
        for (Point point : points) {
            if(isFirstPoint) {
                renderPath.moveTo(point.x, point.y);
                isFirstPoint = false;
            } else {
                renderPath.lineTo(point.x, point.y);
            }
        }
        return renderPath;
    }

    Path getQuadPath() {
        Path renderPath = new Path();
        boolean isFirstPoint = true;
        // After the first point, each odd-indexed point is a control point and the next point is
        // the end point. Five points give moveTo p0, quadTo(p1,p2), quadTo(p3,p4).
        for(int j=0;j<points.size();j+=(j==0?1:2)) {
            Point point = points.get(j);

            if(isFirstPoint) {
                renderPath.moveTo(point.x, point.y);
                isFirstPoint = false;
            } else if(j<points.size()-1) {
                Point nextPoint = points.get(j+1);
                renderPath.quadTo(point.x, point.y, nextPoint.x, nextPoint.y);
            } else {
                // A final point with no partner is joined by a straight line. For example, four
                // points give moveTo p0, quadTo(p1,p2), lineTo p3.
                renderPath.lineTo(point.x, point.y);
            }
        }
        return renderPath;
    }
}
