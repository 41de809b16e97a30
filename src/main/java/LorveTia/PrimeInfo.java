package LorveTia;

/**
 * Adds nothing to ThreeFieldSequence; it differs only in its type.
 */
class PrimeInfo extends ThreeFieldSequence {
}
