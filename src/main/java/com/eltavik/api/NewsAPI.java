/*
 * Loads one page of news at a cursor. NewsResponse builds the request from the cursor and the
 * direction and keeps both values. Once load() completes, the resolver returns a promise fulfilled
 * with that response object.
 */
package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.RepromiseFunction;
import com.eltavik.model.api.NewsResponse;
import com.eltavik.utils.HttpRequest;

public class NewsAPI {
    public static Promise<NewsResponse> getNews(String cursor, NewsAPI$PaginationType pagination) {
        HttpRequest request = NewsResponse.buildRequest(cursor, pagination);
        final NewsResponse response = new NewsResponse(request, cursor, pagination);
        
        return response.load().then(new NewsResolver(response));
    }

    /**
     * Drops load()'s own result so callers get the response object, along with the cursor and
     * direction it was built with.
     */
    static final class NewsResolver implements RepromiseFunction {
        final NewsResponse response;

        NewsResolver(NewsResponse response) {
            super();
            this.response = response;
        }

        private Promise<NewsResponse> toPromise() {
            Promise<NewsResponse> promise = new Promise<>();

            promise.fulfill(this.response);

            return promise;
        }

        @Override
        public final Object call(Object pr) {
            return this.toPromise();
        }
    }
}
