/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.notification;

public enum NotificationLevel {
    normal(0), important(1);

    private final int level;

    NotificationLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
