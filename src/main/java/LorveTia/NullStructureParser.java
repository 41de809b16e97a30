package LorveTia;

//------------------------------------------------------------------------------
// CLASS: NullStructureParser
//------------------------------------------------------------------------------

class NullStructureParser extends RecordBase {
}
