package grill24.fishsim.companion;

import grill24.fishsim.core.Locomotion;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a party into the groups that travel together: free swimmers that are not predators school
 * together, benthic fish of one gait walk together, and everyone else travels alone. A group of one
 * is a soloist; each group is led by its earliest slot.
 */
public final class PartyGrouping {
    private PartyGrouping() {
    }

    /** How a group travels. */
    public enum Kind {
        SOLO,
        SCHOOL,
        BENTHIC
    }

    /** One party member as the grouping sees it. */
    public record Member(String species, Locomotion locomotion, GroundGait gait, BenthicGroup.Formation formation,
                         float length, long seed, int slot, boolean predator) {
    }

    /** Members that travel together, the first one leading. */
    public record Group(Kind kind, List<Member> members) {
        public Member leader() {
            // Never fails: every group is built with its leader first.
            return members.get(0);
        }

        public List<Integer> slots() {
            return members.stream().map(Member::slot).toList();
        }

        /** The leader's formation; null unless the group is benthic. */
        public BenthicGroup.Formation formation() {
            return kind == Kind.BENTHIC ? leader().formation() : null;
        }
    }

    /** The groups of these members, in the order of their leaders' slots. */
    public static List<Group> group(List<Member> members) {
        // Greedy pass in list order: each ungrouped member leads a group and takes every later
        // member that matches it, so groups come out in the input order of their leaders.
        List<Group> groups = new ArrayList<>();
        boolean[] used = new boolean[members.size()];
        for (int i = 0; i < members.size(); i++) {
            if (used[i]) continue;
            Member leader = members.get(i);
            Kind kind = kindOf(leader);
            List<Member> together = new ArrayList<>(List.of(leader));
            // SOLO leaders never gather anyone; their loop does not run.
            for (int j = i + 1; j < members.size() && kind != Kind.SOLO; j++) {
                if (!used[j] && kindOf(members.get(j)) == kind
                        && (kind == Kind.SCHOOL || members.get(j).gait() == leader.gait())) {
                    together.add(members.get(j));
                    used[j] = true;
                }
            }
            // A school or benthic walk with no one else is reported as SOLO.
            groups.add(new Group(together.size() == 1 ? Kind.SOLO : kind, List.copyOf(together)));
        }
        return groups;
    }

    private static Kind kindOf(Member member) {
        if (member.locomotion() == Locomotion.FREE_SWIM && !member.predator()) return Kind.SCHOOL;
        // The predator test applies only to free swimmers; a benthic predator still walks with its
        // gait group.
        if (member.locomotion() == Locomotion.BENTHIC) return Kind.BENTHIC;
        return Kind.SOLO;
    }
}
