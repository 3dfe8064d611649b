/*
 * Plain holder for one video entry: an int logo value and strings for time, course number and
 * name. Fields are package-private, so classes in this package can bypass the getters and setters.
 */
package com.ixvarex.remoteyun.bean;

public class PublicCourseVideo {
    int video_logo;
    String video_time;
    String video_course_number;
    String video_name;

    public int getVideo_logo() {
        return video_logo;
    }

    public void setVideo_logo(int video_logo) {
        this.video_logo = video_logo;
    }

    public String getVideo_time() {
        return video_time;
    }

    public void setVideo_time(String video_time) {
        this.video_time = video_time;
    }

    public String getVideo_course_number() {
        return video_course_number;
    }

    public void setVideo_course_number(String video_course_number) {
        this.video_course_number = video_course_number;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }
}
