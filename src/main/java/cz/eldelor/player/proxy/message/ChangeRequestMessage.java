package cz.eldelor.player.proxy.message;

/**
 * Change of the playing stream, applied by the proxy once its client disconnects: a forced variant
 * index (null keeps the automatic choice) and a position in ms (null keeps the current one).
 */
public class ChangeRequestMessage {
    private final Integer variantIndex;
    private final Long position;

    public ChangeRequestMessage(Integer variantIndex, Long position) {
        this.variantIndex = variantIndex;
        this.position = position;
    }

    public Integer getVariantIndex() {
        return variantIndex;
    }

    public Long getPosition() {
        return position;
    }
}
