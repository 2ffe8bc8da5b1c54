package floatmath

/**
 * Open base of [FloatMath]; it declares no members.
 */
open class BoundsBase
