package LorveTia;

public interface ContactsService extends FeedService, EntryService {
}
