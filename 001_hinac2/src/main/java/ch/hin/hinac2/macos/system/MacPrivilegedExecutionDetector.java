package ch.hin.hinac2.macos.system;

public class MacPrivilegedExecutionDetector {

    /**
     * @return true when the client runs as root
     */
    public boolean isPrivileged() {
        return "root".equals(System.getProperty("user.name"));
    }
}
