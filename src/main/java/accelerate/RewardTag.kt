package accelerate

/** The log tag shared by the in-game acceleration reward flow. */
object RewardTag {
    const val mark = "AccReward"
}
