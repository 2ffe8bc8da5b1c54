package mathutil

/**
 * Open base of [FloatRounder]; it declares no members.
 */
open class MathBase
