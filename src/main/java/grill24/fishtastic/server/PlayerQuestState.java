/*
 * Holds one player's mutable quest progress, companion bonds, per-fish encyclopedia reward claims,
 * token balance, daily shop counters and the step of three tutorials. CODEC writes each field
 * under an optional key with a default, so saved data missing a key loads as a new player's value,
 * and decoding fills a fresh instance through its collections and mutators. Bond unlocks are also
 * queued in newlyUnlocked until takeNewlyUnlockedCompanions drains them; that queue is not
 * encoded. Purchase and refresh counts belong to purchaseDay and start again when
 * resetDailyPurchasesIfNeeded sees a different day.
 */
package grill24.fishtastic.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import grill24.fishtastic.data.EncyclopediaRewardSection;
import grill24.fishtastic.data.Quest;
import grill24.fishtastic.tutorial.CompanionTutorialStep;
import grill24.fishtastic.tutorial.EncyclopediaTutorialStep;
import grill24.fishtastic.tutorial.TutorialStep;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * One player's quest progress, companion bonds, encyclopedia rewards, tokens and shop, and where they
 * are in each tutorial. Changed in place.
 */
public final class PlayerQuestState {
    /** How far a player is with one quest. */
    public record QuestProgress(boolean completed, boolean claimed) {
        /**
         * getProgress falls back to this shared value for quests with no entry.
         */
        public static final QuestProgress NONE = new QuestProgress(false, false);
        /**
         * Both flags default to false when absent, so an empty object decodes to NONE's values.
         */
        public static final Codec<QuestProgress> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.optionalFieldOf("completed", false).forGetter(QuestProgress::completed),
                Codec.BOOL.optionalFieldOf("claimed", false).forGetter(QuestProgress::claimed)
        ).apply(i, QuestProgress::new));
    }

    /**
     * Stores a section as its enum constant name; valueOf throws on a name that matches no
     * constant, which fails the decode.
     */
    private static final Codec<EncyclopediaRewardSection> SECTION_CODEC =
            Codec.STRING.xmap(EncyclopediaRewardSection::valueOf, EncyclopediaRewardSection::name);

    /**
     * companion_tutorial is the one field without a default: an unstarted tour (null) is left out
     * when writing and comes back as null when reading.
     */
    public static final Codec<PlayerQuestState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Identifier.CODEC, QuestProgress.CODEC).optionalFieldOf("quests", Map.of())
                    .forGetter(s -> s.progress),
            Identifier.CODEC.listOf().optionalFieldOf("companion_bonds", List.of())
                    .forGetter(PlayerQuestState::unlockedCompanions),
            Codec.unboundedMap(Identifier.CODEC, SECTION_CODEC.listOf()).optionalFieldOf("encyclopedia_rewards", Map.of())
                    .forGetter(s -> {
                        // The live EnumSets are copied into immutable lists for encoding.
                        Map<Identifier, List<EncyclopediaRewardSection>> out = new HashMap<>();
                        s.claimedRewards.forEach((fish, sections) -> out.put(fish, List.copyOf(sections)));
                        return out;
                    }),
            Codec.INT.optionalFieldOf("tokens", 0).forGetter(PlayerQuestState::tokenBalance),
            Codec.unboundedMap(Identifier.CODEC, Codec.INT).optionalFieldOf("purchases", Map.of())
                    .forGetter(PlayerQuestState::purchaseCounts),
            Codec.LONG.optionalFieldOf("purchase_day", 0L).forGetter(s -> s.purchaseDay),
            Codec.INT.optionalFieldOf("shop_refreshes", 0).forGetter(PlayerQuestState::getShopRefreshCount),
            Codec.LONG.optionalFieldOf("shop_nonce", 0L).forGetter(PlayerQuestState::shopRefreshNonce),
            Codec.STRING.xmap(TutorialStep::valueOf, TutorialStep::name)
                    .optionalFieldOf("tutorial", TutorialStep.CATCH_FISH).forGetter(PlayerQuestState::tutorial),
            Codec.STRING.xmap(EncyclopediaTutorialStep::valueOf, EncyclopediaTutorialStep::name)
                    .optionalFieldOf("encyclopedia_tutorial", EncyclopediaTutorialStep.OPEN_ENCYCLOPEDIA)
                    .forGetter(PlayerQuestState::encyclopediaTutorial),
            Codec.STRING.xmap(CompanionTutorialStep::valueOf, CompanionTutorialStep::name)
                    .optionalFieldOf("companion_tutorial").forGetter(s -> Optional.ofNullable(s.companionTutorial))
    ).apply(i, (progress, bonds, rewards, tokens, purchases, purchaseDay, refreshes, nonce, tutorial,
                encyclopediaTutorial, companionTutorial) -> {
        // A fresh instance keeps a new player's collection types (LinkedHashSet, EnumSet) and
        // field defaults for whatever is then filled in.
        PlayerQuestState state = new PlayerQuestState();
        state.progress.putAll(progress);
        // Added directly rather than through unlockCompanionBond, so loaded bonds are not queued
        // as newly unlocked.
        state.companionBonds.addAll(bonds);
        // Each saved section goes through claimEncyclopediaReward, which rebuilds the per-fish
        // EnumSet; a section listed twice collapses to one.
        rewards.forEach((fish, sections) -> sections.forEach(section -> state.claimEncyclopediaReward(fish, section)));
        state.tokenBalance = tokens;
        state.purchaseCounts.putAll(purchases);
        state.purchaseDay = purchaseDay;
        state.shopRefreshCount = refreshes;
        state.shopRefreshNonce = nonce;
        state.tutorial = tutorial;
        state.encyclopediaTutorial = encyclopediaTutorial;
        state.companionTutorial = companionTutorial.orElse(null);
        return state;
    }));

    private final Map<Identifier, QuestProgress> progress = new HashMap<>();
    /**
     * Insertion-ordered, so unlockedCompanions and the encoded list keep unlock order.
     */
    private final Set<Identifier> companionBonds = new LinkedHashSet<>();
    /** Bonds unlocked since the last quest sync. */
    private final List<Identifier> newlyUnlocked = new ArrayList<>();
    /**
     * A fish's set is created on its first claim.
     */
    private final Map<Identifier, Set<EncyclopediaRewardSection>> claimedRewards = new HashMap<>();
    /**
     * Counts for purchaseDay only; cleared when the day changes.
     */
    private final Map<Identifier, Integer> purchaseCounts = new HashMap<>();
    private int tokenBalance;
    private long purchaseDay;
    private int shopRefreshCount;
    /**
     * Incremented on each successful refresh; unlike shopRefreshCount, the day change does not
     * reset it.
     */
    private long shopRefreshNonce;
    private TutorialStep tutorial = TutorialStep.CATCH_FISH;
    private EncyclopediaTutorialStep encyclopediaTutorial = EncyclopediaTutorialStep.OPEN_ENCYCLOPEDIA;
    /** Null until the companion tour starts. */
    private CompanionTutorialStep companionTutorial;

    public QuestProgress getProgress(ResourceKey<Quest> quest) {
        // Quests never recorded give NONE, i.e. completed false and claimed false.
        return progress.getOrDefault(quest.identifier(), QuestProgress.NONE);
    }

    public Map<Identifier, QuestProgress> questProgress() {
        // Unmodifiable copy, so callers cannot change the state through it.
        return Map.copyOf(progress);
    }

    public boolean isCompanionBondUnlocked(Identifier species) {
        return companionBonds.contains(species);
    }

    /** Unlocks the bond; false when it was already unlocked. */
    public boolean unlockCompanionBond(Identifier species) {
        // Set.add returns false on a duplicate, so a repeat unlock neither queues the species
        // again nor reports success.
        if (!companionBonds.add(species)) {
            return false;
        }
        newlyUnlocked.add(species);
        return true;
    }

    public void clearCompanionBonds() {
        // Queued unlocks go too, so a later take does not report bonds that were just cleared.
        companionBonds.clear();
        newlyUnlocked.clear();
    }

    /** The unlocked bonds, in the order they were unlocked. */
    public List<Identifier> unlockedCompanions() {
        // A new mutable list in unlock order; changing it leaves the bonds as they are.
        return new ArrayList<>(companionBonds);
    }

    /** The bonds unlocked since this was last called. */
    public List<Identifier> takeNewlyUnlockedCompanions() {
        // Copy first, then clear, so each unlock is handed out once: unlock A, unlock B, take
        // gives [A, B]; a second take gives [].
        List<Identifier> taken = List.copyOf(newlyUnlocked);
        newlyUnlocked.clear();
        return taken;
    }

    /** Claims one section's reward for a fish; false when it was already claimed. */
    public boolean claimEncyclopediaReward(Identifier fish, EncyclopediaRewardSection section) {
        // Set.add's result reports whether the section was new: claiming the same section twice
        // returns true, then false.
        return claimedRewards.computeIfAbsent(fish, f -> EnumSet.noneOf(EncyclopediaRewardSection.class)).add(section);
    }

    public Set<EncyclopediaRewardSection> claimedRewards(Identifier fish) {
        // For a fish with claims this is the stored set itself; otherwise an empty immutable set.
        return claimedRewards.getOrDefault(fish, Set.of());
    }

    public int tokenBalance() {
        return tokenBalance;
    }

    public Map<Identifier, Integer> purchaseCounts() {
        return Map.copyOf(purchaseCounts);
    }

    /** On a new day the day's purchases and shop refreshes start again from zero. */
    public void resetDailyPurchasesIfNeeded(long day) {
        // Only a different day resets: with purchaseDay 5, day 6 clears the counts and sets
        // refreshes to 0, while day 5 changes nothing.
        if (day != purchaseDay) {
            purchaseDay = day;
            purchaseCounts.clear();
            shopRefreshCount = 0;
        }
    }

    /** Pays {@code cost} tokens for a new shop; false when the player has too few. */
    public boolean refreshShop(int cost) {
        // Balance 10 with cost 15 returns false and changes nothing; cost 10 succeeds and leaves
        // 0.
        if (tokenBalance < cost) {
            return false;
        }
        tokenBalance -= cost;
        shopRefreshCount++;
        shopRefreshNonce++;
        return true;
    }

    public int getShopRefreshCount() {
        return shopRefreshCount;
    }

    /** Changes with every shop refresh. */
    public long shopRefreshNonce() {
        return shopRefreshNonce;
    }

    public TutorialStep tutorial() {
        return tutorial;
    }

    public void setTutorial(TutorialStep step) {
        tutorial = step;
    }

    public EncyclopediaTutorialStep encyclopediaTutorial() {
        return encyclopediaTutorial;
    }

    public void setEncyclopediaTutorial(EncyclopediaTutorialStep step) {
        encyclopediaTutorial = step;
    }

    public boolean companionTutorialStarted() {
        return companionTutorial != null;
    }

    /** The companion tour's step; COMPLETE (nothing shown) before it starts. */
    public CompanionTutorialStep companionTutorial() {
        // Maps the unstarted null to COMPLETE, so callers and syncs always get a step;
        // companionTutorialStarted tells the two apart.
        return companionTutorial == null ? CompanionTutorialStep.COMPLETE : companionTutorial;
    }

    public void setCompanionTutorial(CompanionTutorialStep step) {
        companionTutorial = step;
    }
}
