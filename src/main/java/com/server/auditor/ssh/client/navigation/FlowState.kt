/*
 * A sealed set of singleton states, so a when over FlowState can be exhaustive without an else
 * branch; each state is an object, compared by identity and carrying no data.
 */
package com.server.auditor.ssh.client.navigation

/**
 * The create-a-team wizard's steps, as CreateTeamPromotionViewModel's state machine moves
 * through them: the promo (Editing), the form (Submitting), sending (Processing) and its outcomes.
 */
sealed class FlowState {
    object Start : FlowState()
    object Editing : FlowState()
    object Submitting : FlowState()
    object Processing : FlowState()
    object Succeeded : FlowState()
    object Failed : FlowState()
    object Cancelled : FlowState()
    object TimedOut : FlowState()
    object Pending : FlowState()
    object Done : FlowState()
}
