package grill24.fishtastic.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import grill24.fishtastic.data.Quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** One player's quest progress and the companion bonds they have unlocked. Changed in place. */
public final class PlayerQuestState {
    /** How far a player is with one quest. */
    public record QuestProgress(boolean completed, boolean claimed) {
        public static final QuestProgress NONE = new QuestProgress(false, false);
        public static final Codec<QuestProgress> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.optionalFieldOf("completed", false).forGetter(QuestProgress::completed),
                Codec.BOOL.optionalFieldOf("claimed", false).forGetter(QuestProgress::claimed)
        ).apply(i, QuestProgress::new));
    }

    public static final Codec<PlayerQuestState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Identifier.CODEC, QuestProgress.CODEC).optionalFieldOf("quests", Map.of())
                    .forGetter(s -> s.progress),
            Identifier.CODEC.listOf().optionalFieldOf("companion_bonds", List.of())
                    .forGetter(PlayerQuestState::unlockedCompanions)
    ).apply(i, PlayerQuestState::new));

    private final Map<Identifier, QuestProgress> progress = new HashMap<>();
    private final Set<Identifier> companionBonds = new LinkedHashSet<>();

    public PlayerQuestState() {
    }

    private PlayerQuestState(Map<Identifier, QuestProgress> progress, List<Identifier> companionBonds) {
        this.progress.putAll(progress);
        this.companionBonds.addAll(companionBonds);
    }

    public QuestProgress getProgress(ResourceKey<Quest> quest) {
        return progress.getOrDefault(quest.identifier(), QuestProgress.NONE);
    }

    public boolean isCompanionBondUnlocked(Identifier species) {
        return companionBonds.contains(species);
    }

    /** Unlocks the bond; false when it was already unlocked. */
    public boolean unlockCompanionBond(Identifier species) {
        return companionBonds.add(species);
    }

    public void clearCompanionBonds() {
        companionBonds.clear();
    }

    /** The unlocked bonds, in the order they were unlocked. */
    public List<Identifier> unlockedCompanions() {
        return new ArrayList<>(companionBonds);
    }
}
