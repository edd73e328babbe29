/*
 * Models the account's plan as a small class hierarchy. The open base holds whether the plan is
 * active, the time left and the progress, and each subclass names a kind of account, some adding a
 * team or manager name. Callers tell accounts apart by class and read the shared figures from the
 * base.
 */
package com.server.auditor.ssh.client.models

/**
 * The account's plan as the profile shows it: whether it is active, the time left and the share
 * of the period left (progress, percent). Sync comes with an active plan.
 */
open class Subscription(
    val isActive: Boolean = false,
    val daysLeft: Long = 0,
    val hoursLeft: Long = 0,
    val minutesLeft: Long = 0,
    val progress: Int = 0
) {
    /**
     * Computed from isActive on every read, so the three subclasses built with defaults
     * (EmptyAccount, UnknownAccount, FreeAccount) always report false.
     */
    val isSyncAvailable: Boolean get() = isActive
}

// Before the stored account is read.
class EmptyAccount : Subscription()

// No account on this device.
class UnknownAccount : Subscription()

class FreeAccount : Subscription()

class PremiumAccount(active: Boolean, days: Long, hours: Long, minutes: Long, progress: Int) :
    Subscription(active, days, hours, minutes, progress)

/**
 * teamName defaults to empty, so a trial can be built without a team.
 */
class TrialAccount(active: Boolean, days: Long, hours: Long, minutes: Long, progress: Int, val teamName: String = "") :
    Subscription(active, days, hours, minutes, progress)

class TeamOwnerAccount(active: Boolean, days: Long, hours: Long, minutes: Long, progress: Int, val teamName: String) :
    Subscription(active, days, hours, minutes, progress)

// A team member's plan: the team's, which its owner manages.
class TeamManagerInfo(
    active: Boolean, days: Long, hours: Long, minutes: Long, progress: Int, val teamName: String, val managerName: String
) : Subscription(active, days, hours, minutes, progress)

class GitHubStudentAccount(active: Boolean, days: Long, hours: Long, minutes: Long, progress: Int) :
    Subscription(active, days, hours, minutes, progress)

class GitHubTeacherAccount(active: Boolean, days: Long, hours: Long, minutes: Long, progress: Int) :
    Subscription(active, days, hours, minutes, progress)
