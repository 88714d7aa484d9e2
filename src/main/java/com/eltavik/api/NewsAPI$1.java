package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.RepromiseFunction;
import com.eltavik.model.api.NewsResponse;

/**
 * Continuation that ignores the loaded value and resolves with the news response itself.
 */
final class NewsAPI$1 implements RepromiseFunction {
    final NewsResponse response;

    NewsAPI$1(NewsResponse response) {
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
