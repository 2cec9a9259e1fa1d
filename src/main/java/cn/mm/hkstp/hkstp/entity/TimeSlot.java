package cn.mm.hkstp.hkstp.entity;

/**
 * One bookable slot of a day, duration as "HH:mm-HH:mm"; inactive when taken or past.
 */
public class TimeSlot {
    private String duration;
    private boolean active;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
