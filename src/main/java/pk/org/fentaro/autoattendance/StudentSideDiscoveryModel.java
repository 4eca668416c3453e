/*
 * Holds one discovered advertiser: the endpoint ID used to request a connection and the advertised
 * name shown in the list. The constructor takes the ID first, then the name.
 */
package pk.org.fentaro.autoattendance;

public class StudentSideDiscoveryModel {
    private String discoveredTeacherName, discoveredTeacherId;

    public StudentSideDiscoveryModel(String discoveredTeacherId, String discoveredTeacherName) {
        setDiscoveredTeacherId(discoveredTeacherId);
        setDiscoveredTeacherName(discoveredTeacherName);
    }

    public String getDiscoveredTeacherId() {
        return discoveredTeacherId;
    }

    public void setDiscoveredTeacherId(String discoveredTeacherId) {
        this.discoveredTeacherId = discoveredTeacherId;
    }

    public String getDiscoveredTeacherName() {
        return discoveredTeacherName;
    }

    public void setDiscoveredTeacherName(String discoveredTeacherName) {
        this.discoveredTeacherName = discoveredTeacherName;
    }
}
