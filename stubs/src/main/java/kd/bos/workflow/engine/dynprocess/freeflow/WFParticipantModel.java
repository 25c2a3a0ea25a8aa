// Stand-in for the host's workflow API: the participants of a task.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.List;

public class WFParticipantModel {
    private final List<WFParticipantEntity> participant = new ArrayList<>();

    /** The live list; callers add to it. */
    public List<WFParticipantEntity> getParticipant() {
        return participant;
    }
}
