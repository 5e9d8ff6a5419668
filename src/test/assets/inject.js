window.injected = true;
