package io.github.prototypez.service.adModule.bean;

/**
 * Parameters of a reward ad request from another module.
 */
public class RewardAdParams {
    private String positionId;

    public RewardAdParams() {
    }

    public RewardAdParams(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    @Override
    public String toString() {
        return "RewardAdParams{positionId='" + positionId + "'}";
    }
}
