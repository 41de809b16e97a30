package LorveTia;
